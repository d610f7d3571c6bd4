/*
 * Shows a swipeable full-screen gallery of images passed in as a JSON array, with the current
 * image's caption as the header title. start() puts the array and a starting index into the
 * launching intent. onCreate then runs loadImages, setupHeader and setupViewPager in that order,
 * because the header sets titleView, which showCaption writes to, and the pager's adapter is built
 * from the parsed images. After that, each page selection refreshes the caption from the shared
 * images array.
 */
package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.adapters.ImageSliderAdapter;
import com.synomex.service.AppConfig;
import com.synomex.utils.AppUtils;
import com.synomex.utils.ThemeUtils;
import com.pakguardresident.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSliderActivity extends BaseActivity {

    private ViewPager viewPager;

    private JSONArray images;

    private TextView titleView;

    private int startIndex = 0;

    /**
     * Takes the title from the image's "caption" field; a position at or past the end is ignored,
     * so with 3 images position 3 leaves the previous title showing.
     */
    private void showCaption(int position) {
        try {
            if (images != null && images.length() > position) {
                JSONObject imageObject = images.getJSONObject(position);

                String title = AppUtils.getJsonString(imageObject, "caption");

                titleView.setText(title);
                ThemeUtils.styleTextView(titleView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void start(Activity sourceActivity, JSONArray imageArr, int index) {

        Intent slidinngImageIntent = new Intent(sourceActivity, ImageSliderActivity.class);
        // With CLEAR_TOP, if an ImageSliderActivity is already in the task, the activities above
        // it are cleared instead of a second copy being stacked on top.
        slidinngImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (imageArr == null) {
            imageArr = new JSONArray();
        }

        // The array travels as JSON text, which loadImages parses again.
        slidinngImageIntent.putExtra("imageSlidingArr", imageArr.toString());
        slidinngImageIntent.putExtra("index", index);

        sourceActivity.startActivity(slidinngImageIntent);
        sourceActivity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_from_left);
    }

    /**
     * images starts empty so later code never sees null, even when extras are missing or parsing
     * throws before the assignment.
     */
    private void loadImages() {

        Bundle bundle = getIntent().getExtras();
        this.images = new JSONArray();

        if (bundle != null) {
            try {

                String savedImagesJSONStr = bundle.getString("imageSlidingArr");

                // With no "index" extra, startIndex stays 0, which opens the first page.
                if(bundle.containsKey("index")) {
                    startIndex = bundle.getInt("index", 0);
                }

                // The images shown are the ones start() put in "imageSlidingArr". An empty value
                // keeps the empty array.
                if (!TextUtils.isEmpty(savedImagesJSONStr)) {
                    images = new JSONArray(savedImagesJSONStr);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupHeader() {
        try {

            titleView = (TextView)findViewById(R.id.headerTitle);
            FrameLayout headerLayout = findViewById(R.id.headerLayout);

            // An empty value or "0" keeps the layout's default background; any other value must
            // parse as a color, or parseColor throws and the catch skips the rest of this setup,
            // including the close button.
            if (!TextUtils.isEmpty(AppConfig.headerColor) && !AppConfig.headerColor.equalsIgnoreCase("0")) {
                headerLayout.setBackgroundColor(Color.parseColor(AppConfig.headerColor));
                applyThemeColor(Color.parseColor(AppConfig.headerColor));
            }

            // Page 0's caption is set up front because the pager listener fires only on a change
            // of page; a nonzero startIndex later triggers onPageSelected and replaces it.
            showCaption(0);

            ImageView closeBtn = findViewById(R.id.btn_close);
            String headerButtonColor = AppUtils.getJsonString(AppConfig.themeSettings, "headerButtonColor");

            if(!TextUtils.isEmpty(headerButtonColor) && !headerButtonColor.equalsIgnoreCase("0")) {
                closeBtn.setImageDrawable(AppUtils.getTintedDrawable(ImageSliderActivity.this, R.drawable.ic_clear_white_24dp, AppUtils.getJsonString(AppConfig.themeSettings, "headerButtonColor")));
            }

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setupViewPager() {

        viewPager = findViewById(R.id.imageSlidingViewPager);

        ImageSliderAdapter adapter = new ImageSliderAdapter(ImageSliderActivity.this, images);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showCaption(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setOffscreenPageLimit(1);
        // Called after the listener is attached, so that jumping to startIndex updates the
        // caption.
        viewPager.setCurrentItem(startIndex);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the transition set in start().
        overridePendingTransition(R.anim.anim_from_back_in, R.anim.anim_from_back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_slider);

        loadImages();
        setupHeader();
        setupViewPager();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
