package com.synomex.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.synomex.core.UserSession;
import com.pakguardresident.R;

/**
 * Icons drawn for the current theme.
 */
public class DrawableUtils {

    /** The (white) icon, tinted with the dark text colour in the light theme 2. */
    public static Drawable getDrawable(Context context, int res) {
        Drawable drawable = ContextCompat.getDrawable(context, res).mutate();
        if (UserSession.getInstance().getThemeId() == 2) {
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.primary_text_default_material_light),
                    PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }
}
