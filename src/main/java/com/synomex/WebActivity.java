/*
 * Builds an intent with "url" and "title" extras and starts the given screen class. onCreate reads
 * those extras back, sets the title on the toolbar and, on first creation, hands the URL to
 * WebViewFragment. WebAppActivity calls open with its own class, so it reuses this onCreate.
 */
package com.synomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.pakguardresident.R;
import com.synomex.fragments.WebViewFragment;

/**
 * Shows the URL it is given in WebViewFragment, under the title it is given.
 */
public class WebActivity extends BaseActivity {

    public static void start(String url, String title, Activity activity) {
        open(activity, WebActivity.class, url, title);
    }

    static void open(Context context, Class<? extends WebActivity> screen, String url, String title) {
        Intent intent = new Intent(context, screen);
        // These keys must match the ones read back in onCreate under "title" and "url".
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the toolbar lookup finds nothing.
        setContentView(R.layout.activity_web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        applyToolbarStyle(toolbar);
        // The page is WebViewFragment's, below the toolbar.
        if (savedInstanceState == null) {
            // This runs on first creation only. When savedInstanceState is set, the screen is
            // being restored and no new fragment is requested.
            WebViewFragment.newInstance(this, getIntent().getStringExtra("url"), false);
        }
    }
}
