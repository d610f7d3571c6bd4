/*
 * Shows call history in a WebView by loading a bundled local HTML page, and lets that page start
 * calls through a JavaScript bridge. When the view is created, bindWebView finds the WebView.
 * loadHistoryUrl then configures it (JavaScript, DOM storage, file access, a bridge object named
 * "Android", page and chrome clients) and loads the file URL with the query mode and session keys
 * appended. Page script calls JsBridge.callUserFromNative, which parses the request and starts the
 * call on the UI thread. CallHistoryWebViewClient keeps local content inside the WebView and hands
 * other URLs to the system.
 */
package com.synomex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synomex.core.UserDetails;
import com.synomex.preferences.SessionManager;
import com.synomex.utils.Logger;
import com.synomex.utils.AppUtils;
import com.pakguardresident.R;

import java.io.File;

import org.json.JSONObject;

public class CallHistoryFragment extends CommonFragment {

    WebView webView;
    /**
     * Returning true from onConsoleMessage marks page console output as handled, so it is not
     * passed on to the default console logging.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return true;
        }

        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    public CallHistoryFragment() {
    }

    public static final CommonFragment newInstance(Context context) {
        return new CallHistoryFragment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadHistoryUrl() {
        // Configuration must come first: an object added with addJavascriptInterface is only
        // visible to script on pages loaded after it is added, so loading before configureWebView
        // would leave the page without the bridge.
        configureWebView();

        SessionManager sessionManager = new SessionManager(getActivity());
        File fileHtml = new File(AppUtils.getWebContentPath() + File.separator + "callhistory_5b641c648597751469bdc640.html");
        String theUrl = Uri.fromFile(fileHtml).toString();
        StringBuilder builder = new StringBuilder(theUrl);
        // When the stored queryMode preference is null or empty the page gets "mylist", so with no
        // preference the URL ends in
        // ?queryMode=mylist&tokenKey=<authToken>&secretKey=<authSecretKey>, filled from the
        // session values as stored.
        builder.append("?queryMode=" + (TextUtils.isEmpty(AppUtils.getPreference("queryMode")) ? "mylist" : AppUtils.getPreference("queryMode")))
                .append("&tokenKey=" + sessionManager.getString("authToken"))
                .append("&secretKey=" + sessionManager.getString("authSecretKey"));
        webView.loadUrl(builder.toString());
    }

    /**
     * Runs before every load, so reload also rebuilds the settings, the bridge and both clients on
     * the same WebView.
     */
    private void configureWebView() {
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        setupWebViewExtras();
        webView.addJavascriptInterface(new JsBridge(getActivity()), "Android");

        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setAllowFileAccess(true) below is what lets the WebView load the local page at all;
        // these two keep script on that page from reading other file URLs or other origins, and
        // both setters exist from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webViewSettings.setAllowFileAccessFromFileURLs(false);
            webViewSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webViewSettings.setAllowFileAccess(true);

        webView.setWebViewClient(new CallHistoryWebViewClient());
        webView.setWebChromeClient(chromeClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The check is strictly greater than Lollipop, so third-party cookies are switched on for
        // this WebView only from API 22 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //cookie manager
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    private void setupWebViewExtras() {
    }

    public void reload() {
        loadHistoryUrl();
    }

    /**
     * webView is null until this runs, so loadHistoryUrl and reload must not be called before the
     * view is created.
     */
    public void bindWebView(View view) {
        webView = view.findViewById(R.id.webViewCallHistory);
        loadHistoryUrl();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, but onCreateView still runs for
        // each new view and rebinds and reloads the WebView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_history, container, false);
        bindWebView(view);
        return view;
    }

    public class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Called by page script as Android.callUserFromNative with a JSON string such as
         * {"targetID":"u1","isVideo":true}. Bridge methods do not run on the UI thread, so the
         * call is posted to it; any parse or lookup failure is caught and printed and no call
         * starts.
         */
        @JavascriptInterface
        public void callUserFromNative(String model) {
            try {
                JSONObject json = new JSONObject(model);
                String targetID = (String) AppUtils.getValue(json, "targetID");
                boolean isVideo = AppUtils.getBoolean(json, "isVideo");
                // fetch userdetails from UserID (key)
                final UserDetails user = UserDetails.fromUserId(targetID);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatActions.startCall(getActivity(), user, isVideo);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class CallHistoryWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.error("Term and condition activity::onReceivedSslError : ERROR = " + error);
            // Whether to proceed or cancel is left to AppUtils.handleSslError; the base class is
            // not called here.
            AppUtils.handleSslError(getActivity(), handler);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bridge-loaded signal URL is matched case-insensitively and swallowed so it never
            // navigates. Local content under the web content path loads in this same WebView,
            // keeping the bridge in reach.
            String bridgeLoadedUrl = "wvjbscheme://__BRIDGE_LOADED__";
            if (url.toLowerCase().contains(bridgeLoadedUrl.toLowerCase())) {
                return true;
            } else if (url.startsWith("file://" + AppUtils.getWebContentPath() + "/")) {
                view.loadUrl(url);
                return true;
            } else {
                // Pages other than the app's own open outside, away from the bridge.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        }
    }
}
