/*
 * Shows three swipeable tabs: the full chat list, a second chat list flagged as group-only, and a
 * contact list. onCreate builds the toolbar, then reads optional tab titles from a JSON string in
 * the title extra, then builds the pager and tabs. readTitles must come before setupTabs, because
 * the tab labels are chosen from those fields and fall back to string resources when empty.
 * TabPagerAdapter keeps the three fragments and their labels in two lists filled in the same order
 * as the tabs, and onResume re-styles the toolbar and tab strip each time.
 */
package com.synomex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.synomex.fragments.ChatListFragment;
import com.synomex.fragments.ContactListFragment;
import com.synomex.listeners.PageChangeListener;
import com.synomex.listeners.TabLayoutPageListener;
import com.synomex.utils.AppUtils;
import com.synomex.utils.ThemeUtils;
import com.synomex.widgets.AppBarLayoutSnapBehavior;
import com.pakguardresident.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConfigTabActivity extends BaseActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public Toolbar toolbar;

    /**
     * Tab labels parsed by readTitles; each stays null when missing or unparsable, and setupPager
     * then uses a string resource instead.
     */
    private String chatSegmentTitle;
    private String groupSegmentTitle;
    private String groupByTitle;
    private TabPagerAdapter pagerAdapter;

    /**
     * Expects the title extra to hold a JSON object with keys chatSegmentTitle, groupSegmentTitle
     * and groupByTitle. Any exception while parsing, such as text that is not JSON, is caught and
     * printed, and fields not yet assigned stay null so the defaults apply.
     */
    private void readTitles() {

        // getExtras() is read without a null check and outside the try, so the activity must be
        // started with extras, as start does.
        String title = getIntent().getExtras().getString("title");
        try {

            JSONObject json = new JSONObject(title);
            chatSegmentTitle = AppUtils.getJsonString(json, "chatSegmentTitle");
            groupSegmentTitle = AppUtils.getJsonString(json, "groupSegmentTitle");
            groupByTitle = AppUtils.getJsonString(json, "groupByTitle");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every key in args becomes an intent extra, including the JSON title that readTitles reads.
     */
    @SuppressLint("NewApi")
    public static void start(Activity activity, Bundle args) {

        Intent intent = new Intent(activity, ConfigTabActivity.class);
        intent.putExtras(args);
        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_from_left);
    }

    private void setupPager(ViewPager pager) {

        // Fragments are added in the order chats, groups, members, and the tabs below are added in
        // the same order, so pager index i matches tab i.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(ChatListFragment.newInstance(App.getInstance().getApplicationContext()),
                TextUtils.isEmpty(chatSegmentTitle) ?
                        AppUtils.getString(R.string.recent_tab) : chatSegmentTitle);

        // The second chat list differs from the first only in having extra_is_group_only set to
        // true.
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_group_only", true);
        pagerAdapter.addFragment(ChatListFragment.newInstance(App.getInstance().getApplicationContext(),
                bundle), TextUtils.isEmpty(groupSegmentTitle) ?
                AppUtils.getString(R.string.group_tab) : groupSegmentTitle);

        pagerAdapter.addFragment(ContactListFragment.newInstance(
                App.getInstance().getApplicationContext()), TextUtils.isEmpty(groupByTitle) ?
                AppUtils.getString(R.string.members_tab) : groupByTitle);

        // Tab labels repeat the fallback choice made for the adapter titles; changing one without
        // the other makes tab text and page titles differ.
        tabLayout.addTab(tabLayout.newTab()
                .setText(TextUtils.isEmpty(chatSegmentTitle) ?
                        AppUtils.getString(R.string.recent_tab) : chatSegmentTitle));
        tabLayout.addTab(tabLayout.newTab()
                .setText(TextUtils.isEmpty(groupSegmentTitle) ?
                        AppUtils.getString(R.string.group_tab) : groupSegmentTitle));
        tabLayout.addTab(tabLayout.newTab()
                .setText(TextUtils.isEmpty(groupByTitle) ?
                        AppUtils.getString(R.string.members_tab) : groupByTitle));

        pager.setAdapter(pagerAdapter);
    }

    private void setupToolbar() {

        // The toolbar title is the fixed label_chat string, not one of the JSON titles, which are
        // read only after this runs.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle("");

        setToolbarTitle(AppUtils.getString(R.string.label_chat));
    }

    private void setupTabs() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // A limit of 2 with three pages keeps every page alive, because from any page the other
        // two are within two positions.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        setupPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayoutPageListener(tabLayout,
                new PageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrolled(int position, float offset, int offsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }));

        tabLayout.setOnTabSelectedListener(
                AppBarLayoutSnapBehavior.create(viewPager,
                        (AppBarLayout) findViewById(R.id.appbar)));
    }

    /**
     * Expects a TextView with id android.R.id.text1 inside the toolbar layout; any compound
     * drawables on it are removed before the text is set and shown.
     */
    public void setToolbarTitle(String title) {

        TextView tv = (TextView) toolbar.findViewById(android.R.id.text1);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv.setText(title);
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.anim_from_back_in, R.anim.anim_from_back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.config_tab_activity);
        setupToolbar();
        readTitles();
        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.new_chat_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Starts screen 9 with the group and public-group flags both true, unlike
            // CommonAppCompactActivity, which passes only the group flag it was started with.
            case R.id.action_add_new_chat: {

                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_is_group_with", true);
                bundle.putBoolean("extra_is_public_group", true);
                CommonActivity.startWithArgs(this, 9, bundle);
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Style and theme are reapplied on each resume, to both the toolbar and the tab strip.
        applyToolbarStyle(toolbar);
        ThemeUtils.applyTheme(this, toolbar, userSession);
        ThemeUtils.applyTheme(this, tabLayout, userSession);
    }

    /**
     * Holds prebuilt fragments in a list and returns the same instance for a position each time
     * getItem is called.
     */
    static class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * fragments and titles are parallel lists: addFragment appends to both, so index i in one
         * belongs to index i in the other.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to the base class, whose default reports every position as unchanged, so
            // the pages are not rebuilt on notifyDataSetChanged.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
