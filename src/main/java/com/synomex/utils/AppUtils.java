package com.synomex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synomex.App;
import com.synomex.UpdatePostOrNoteMessageCompActivity;
import com.synomex.preferences.SessionManager;
import com.synomex.service.AppConfig;
import com.pakguardresident.R;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens: messages, keyboard, network, text rules, JSON values, dates,
 * storage folders, preferences and feature switches.
 */
public class AppUtils {

    /** The server's date format, always in UTC. */
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static Context context() {
        return App.getInstance().getApplicationContext();
    }

    // Messages and dialogs

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    /** A message with one OK button, which runs the listener. */
    public static void showAlert(Activity activity, int messageRes, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity).setMessage(messageRes).setCancelable(false)
                .setPositiveButton(android.R.string.ok, onOk).show();
    }

    /** A question whose OK runs the listener; Cancel only closes it. */
    public static void showConfirmDialog(Activity activity, int messageRes, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(activity).setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, onYes)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Asks whether to open a page whose certificate is not trusted; anything but Continue cancels. */
    public static void handleSslError(Activity activity, final SslErrorHandler handler) {
        new AlertDialog.Builder(activity).setMessage(R.string.ssl_error_message)
                .setPositiveButton(R.string.ssl_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                    }
                }).show();
    }

    /** The item's title for the log, with its id when asked. */
    public static String describeMenuItem(MenuItem item, boolean withId) {
        return item.getTitle() + (withId ? " (id " + item.getItemId() + ")" : "");
    }

    // Keyboard, views and screens

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /** The search field in the app typeface. */
    public static void styleSearchView(SearchView searchView) {
        TextView text = (TextView) searchView.findViewById(R.id.search_src_text);
        text.setTypeface(FontUtils.getTypeface(searchView.getContext()));
    }

    public static void tintCheckBox(AppCompatCheckBox checkBox, int color) {
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(color));
    }

    /** The drawable tinted with a colour string such as "#RRGGBB". */
    public static Drawable getTintedDrawable(Context context, int drawableRes, String color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static void dialNumber(Activity activity, String phoneNumber) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * Opens the post (type 1) or note (type 2) editor, with the message's extras when one is given
     * (null for a new one).
     */
    public static void startEditor(Activity activity, Bundle message, int type) {
        Bundle extras = message == null ? new Bundle() : message;
        extras.putInt("extra_type", type);
        UpdatePostOrNoteMessageCompActivity.start(activity, extras);
    }

    // Text

    public static String getString(int res) {
        return context().getString(res);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** Null, empty or only spaces. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** At least 8 characters with an upper-case and a lower-case letter, a digit and a symbol. */
    public static boolean isStrongPassword(String password) {
        return password.length() >= 8 && password.matches("(?s).*[A-Z].*") && password.matches("(?s).*[a-z].*")
                && password.matches("(?s).*[0-9].*") && password.matches("(?s).*[^A-Za-z0-9].*");
    }

    /** The section of the people without a value ("") in a grouped list. */
    public static boolean isEmptyGroup(String section) {
        return TextUtils.isEmpty(section);
    }

    public static CharSequence safeText(String text) {
        return text == null ? "" : text;
    }

    /** Stored text (HTML-escaped, as the server sends it) as plain text; line breaks are kept. */
    public static String toDisplayText(String text) {
        return text == null ? "" : Html.fromHtml(text.replace("\n", "<br>")).toString();
    }

    /** A field name as a label: first letter in upper case. */
    public static CharSequence formatLabel(String name) {
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /** Draws the links of a linkified text without underline. */
    public static void formatLinks(CharSequence text) {
        if (!(text instanceof Spannable)) {
            return;
        }
        Spannable spannable = (Spannable) text;
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span), end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** "Last seen" with the date and time of the server's UTC date; empty when there is none. */
    public static CharSequence formatLastSeen(String lastSeen) {
        Date date = parseDate(lastSeen);
        return date == null ? "" : context().getString(R.string.last_seen, FragmentLauncher.formatDate(date.getTime()));
    }

    // Dates

    /** A unique stamp: the current epoch ms. */
    public static String getTimestamp() {
        return String.valueOf(FragmentLauncher.getCurrentTime());
    }

    /** A date in the server's UTC format; null when there is none or it does not parse. */
    public static Date parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            return utc(UTC_FORMAT).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Epoch ms of a date in the server's UTC format; 0 when there is none or it does not parse. */
    public static long parseUtcDate(String date) {
        Date parsed = parseDate(date);
        return parsed == null ? 0 : parsed.getTime();
    }

    public static String formatDate(long time, String pattern) {
        return utc(pattern).format(new Date(time));
    }

    /** Empty for a null date. */
    public static String formatDate(String pattern, Date date) {
        return date == null ? "" : utc(pattern).format(date);
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // JSON

    /** The value, or null when the object or the key is missing or the value is JSON null. */
    public static Object getValue(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    public static String getJsonString(JSONObject json, String key) {
        Object value = getValue(json, key);
        return value == null ? null : value.toString();
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return json.optBoolean(key);
    }

    public static int getInt(JSONObject json, String key) {
        return json.optInt(key);
    }

    /** The parsed object, or an empty one when the text is not JSON. */
    public static JSONObject toJsonObject(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    // Network and URLs

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Only http and https URLs are fetched. */
    public static void validateUrl(URL url) throws MalformedURLException {
        if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https")) {
            throw new MalformedURLException("Not an http URL: " + url);
        }
    }

    /** The server's URLs by number: 11 is the base of the web apps; the rest share the server's base. */
    public static String getUrl(int number) {
        return number == 11 ? AppConfig.serverUrl + "webapp" : AppConfig.serverUrl;
    }

    // Storage

    /** The root of the app's files on external storage. */
    public static String getStoragePath() {
        return context().getExternalFilesDir(null).getAbsolutePath();
    }

    public static File getChatBackgroundDir() {
        return ImagePicker.getFolder("Chat Backgrounds");
    }

    public static File getDownloadDir() {
        return ImagePicker.getFolder("Downloads");
    }

    /** The web pages ship in the app's assets; WebView reads them as file:///android_asset/. */
    public static String getWebContentPath() {
        return "/android_asset";
    }

    public static File getFile(String path) {
        return path == null ? null : new File(path);
    }

    /** Makes sure the file and its folder exist; false when they cannot be made. */
    public static boolean prepareFile(File file) {
        try {
            file.getParentFile().mkdirs();
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            Logger.error("AppUtils, prepareFile()", e);
            return false;
        }
    }

    /** A new or existing file in the folder, or null when it cannot be made. */
    public static File createFile(String folder, String name) {
        File file = new File(folder, name);
        return prepareFile(file) ? file : null;
    }

    // Preferences and switches (the server's config is stored in SessionManager)

    public static String getPreference(Context context, String key) {
        return new SessionManager(context).getString(key);
    }

    public static String getPreference(String key) {
        return getPreference(context(), key);
    }

    public static String getAuthToken() {
        return new SessionManager(context()).getToken();
    }

    /** "blockingEnabled": on unless the server turns it off. */
    public static boolean isBlockingEnabled() {
        return !"false".equals(getPreference("blockingEnabled"));
    }

    /** "hidingEnabled": hidden people are left out of the lists unless the server turns it off. */
    public static boolean isHidingEnabled() {
        return !"false".equals(getPreference("hidingEnabled"));
    }

    /** "fieldFilterEnabled": the config's hidden field keys are not shown unless the server turns it off. */
    public static boolean isFieldFilterEnabled() {
        return !"false".equals(getPreference("fieldFilterEnabled"));
    }
}
