/*
 * Backs a ViewPager. instantiateItem builds a new TouchImageView for each page, adds it to the
 * container and returns the view itself as the page key. isViewFromObject matches that key by
 * identity and destroyItem removes it. Picasso loads the "url" of the array element at the page's
 * position.
 */
package com.synomex.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.synomex.widgets.TouchImageView;

import org.json.JSONArray;

/**
 * One zoomable page per image object of the array, loaded from its "url".
 */
public class ImageSliderAdapter extends PagerAdapter {
    private final Context context;
    private final JSONArray images;

    public ImageSliderAdapter(Context context, JSONArray images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(context);
        imageView.setClickable(true);
        // Each element must be a JSON object. A missing "url" gives an empty string, and that page
        // stays blank.
        String url = images.optJSONObject(position).optString("url");
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(imageView);
        }
        container.addView(imageView);
        // The view doubles as the page key, which is why isViewFromObject compares with ==.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
