package com.synomex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.core.UserSession;
import com.pakguardresident.R;

/**
 * Colours of the session's theme (UserSession.getThemeId: 2 is the light theme with dark text,
 * 4 the red one, any other the app's primary colour) and their use on bars and views.
 */
public class ThemeUtils {

    /** Colour resource of the theme's text and accents on a white screen. */
    public static int getColorRes(int themeId) {
        switch (themeId) {
            case 2:
                return R.color.color_black;
            case 4:
                return R.color.color_red_secondary;
            default:
                return R.color.color_primary;
        }
    }

    public static int getThemeColor(UserSession session) {
        return color(getColorRes(session.getThemeId()));
    }

    /** Colour resource of the theme's bars: toolbars, tabs and dialog titles. */
    public static int getTitleBackground(UserSession session) {
        return session.getThemeId() == 2 ? R.color.color_white : getColorRes(session.getThemeId());
    }

    public static int getButtonBackground(UserSession session) {
        return getTitleBackground(session);
    }

    /** A rounded button shape in the given colour. */
    public static Drawable getButtonBackground(Context context, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        return shape;
    }

    /** Colours the toolbar's background and its text and icons. */
    public static void styleToolbar(Toolbar toolbar, UserSession session, Activity activity) {
        toolbar.setBackgroundColor(color(getTitleBackground(session)));
        applyTheme(activity, toolbar, session);
    }

    /** Colours the toolbar's text and icons and the status bar; the background is left as set. */
    public static void applyTheme(Activity activity, Toolbar toolbar, UserSession session) {
        int textColor = barTextColor(session);
        toolbar.setTitleTextColor(textColor);
        toolbar.setSubtitleTextColor(textColor);
        tint(toolbar.getNavigationIcon(), textColor);
        tint(toolbar.getOverflowIcon(), textColor);
        activity.getWindow().setStatusBarColor(getThemeColor(session));
    }

    public static void applyTheme(Activity activity, TabLayout tabLayout, UserSession session) {
        int textColor = barTextColor(session);
        tabLayout.setBackgroundColor(color(getTitleBackground(session)));
        tabLayout.setTabTextColors(textColor & 0xB3FFFFFF, textColor);
        tabLayout.setSelectedTabIndicatorColor(textColor);
    }

    public static void styleTextView(TextView textView) {
        textView.setTypeface(FontUtils.getTypeface(textView.getContext()));
    }

    private static int barTextColor(UserSession session) {
        return session.getThemeId() == 2 ? color(R.color.primary_text_default_material_light) : Color.WHITE;
    }

    private static void tint(Drawable icon, int color) {
        if (icon != null) {
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private static int color(int res) {
        return ContextCompat.getColor(App.getInstance(), res);
    }
}
