package com.synomex.widgets;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

/**
 * Tab selection for a pager under a collapsing app bar: shows the tab's page and snaps the app bar
 * open, so the tabs and the page title stay in view.
 */
public class AppBarLayoutSnapBehavior implements TabLayout.OnTabSelectedListener {
    private final ViewPager viewPager;
    private final AppBarLayout appBarLayout;

    private AppBarLayoutSnapBehavior(ViewPager viewPager, AppBarLayout appBarLayout) {
        this.viewPager = viewPager;
        this.appBarLayout = appBarLayout;
    }

    public static AppBarLayoutSnapBehavior create(ViewPager viewPager, AppBarLayout appBarLayout) {
        return new AppBarLayoutSnapBehavior(viewPager, appBarLayout);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
