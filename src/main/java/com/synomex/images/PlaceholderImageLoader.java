package com.synomex.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Shows a person's or group's picture: the photo file or URL when there is one, else (and while
 * it loads or when it fails) a round placeholder with the initial of the name.
 */
public class PlaceholderImageLoader {

    private final Context context;

    public PlaceholderImageLoader(Context context) {
        this.context = context;
    }

    public void load(String image, String name, ImageView view) {
        String initial = initial(name);
        // TextDrawable: the letter on a round colour that stays the same for the same letter
        Drawable placeholder = TextDrawable.builder().buildRound(initial, ColorGenerator.MATERIAL.getColor(initial));
        if (TextUtils.isEmpty(image)) {
            view.setImageDrawable(placeholder);
            return;
        }
        RequestCreator request = image.startsWith("/")
                ? Picasso.with(context).load(new File(image)) : Picasso.with(context).load(image);
        request.placeholder(placeholder).error(placeholder).into(view);
    }

    /** The upper-case first character of the name, "#" when there is no name. */
    static String initial(String name) {
        return TextUtils.isEmpty(name) || name.trim().isEmpty() ? "#" : name.trim().substring(0, 1).toUpperCase();
    }
}
