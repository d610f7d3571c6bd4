/*
 * Wraps TabLayout's page-change listener. For each pager callback, the superclass first moves the
 * tab indicator and selection, then the same arguments go to the supplied PageChangeListener, so
 * that listener sees the tabs already updated.
 */
package com.synomex.listeners;

import android.support.design.widget.TabLayout;

/**
 * Keeps the tabs in step with the pager, then passes each page callback on to the listener.
 */
public class TabLayoutPageListener extends TabLayout.TabLayoutOnPageChangeListener {
    private final PageChangeListener listener;

    public TabLayoutPageListener(TabLayout tabLayout, PageChangeListener listener) {
        super(tabLayout);
        // Must be non-null, as every callback calls it unconditionally.
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        listener.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        listener.onPageScrollStateChanged(state);
    }
}
