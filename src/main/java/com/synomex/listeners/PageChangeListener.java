package com.synomex.listeners;

/**
 * The page callbacks that TabLayoutPageListener passes on after moving the tab indicator.
 */
public interface PageChangeListener {
    void onPageSelected(int position);

    void onPageScrolled(int position, float offset, int offsetPixels);

    void onPageScrollStateChanged(int state);
}
