/*
 * Shows the recent chats list by adding ChatListFragment to the frame container on first creation.
 * Back, the toolbar's Up item and a view with id ivNavigationBack all go through onBackPressed,
 * which plays the anim_from_back transition pair after closing. The theme is reapplied to the
 * toolbar on every resume.
 */
package com.synomex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.synomex.fragments.ChatListFragment;
import com.synomex.service.AppConfig;
import com.synomex.utils.ThemeUtils;
import com.pakguardresident.R;

public class ChatRecentCompactActivity extends BaseActivity implements View.OnClickListener {


    private Toolbar toolbar;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        applyToolbarStyle(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.recent_tab);
        // An empty AppConfig.toolbarColor keeps the styled color. Any other value must be a color
        // string Color.parseColor accepts, or parseColor throws.
        if(!TextUtils.isEmpty(AppConfig.toolbarColor))
            toolbar.setBackgroundColor(Color.parseColor(AppConfig.toolbarColor));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloaded_files_activity);

        setupToolbar();
        // A recreated screen gets its list back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, ChatListFragment.newInstance(this),ChatListFragment.TAG).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivNavigationBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the finish started by super.onBackPressed, so the transition applies to
        // this exit.
        overridePendingTransition(R.anim.anim_from_back_in, R.anim.anim_from_back_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Home has already run onBackPressed here; the item is still handed on to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.applyTheme(this, this.toolbar, userSession);
    }
}
