package com.synomex.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.synomex.adapters.SectionIndexer;

/**
 * A RecyclerView (with a LinearLayoutManager) with an index bar of its adapter's sections
 * (a SectionIndexer.Sections) for fast scrolling. The bar shows while fast scroll and the index
 * bar are both enabled.
 */
public class IndexableRecyclerView extends RecyclerView {
    private boolean fastScrollEnabled;
    private boolean indexBarEnabled = true;
    private final IndexBar indexBar = new IndexBar(this) {
        @Override
        Object[] getTitles() {
            return getAdapter() instanceof SectionIndexer.Sections
                    ? ((SectionIndexer.Sections) getAdapter()).getSectionTitles() : null;
        }

        @Override
        void scrollToSection(int section) {
            int position = ((SectionIndexer.Sections) getAdapter()).getPositionForSection(section);
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    };

    public IndexableRecyclerView(Context context) {
        super(context);
    }

    public IndexableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean indexShown() {
        return fastScrollEnabled && indexBarEnabled;
    }

    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        invalidate();
    }

    public void setIndexBarEnabled(boolean enabled) {
        indexBarEnabled = enabled;
        invalidate();
    }

    /**
     * Takes a Configuration.ORIENTATION_* value; in landscape the shorter bar uses smaller titles.
     */
    public void setOrientation(int orientation) {
        indexBar.setTextSize(orientation == Configuration.ORIENTATION_LANDSCAPE ? 9 : 12);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (indexShown()) {
            indexBar.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return (indexShown() && indexBar.onTouchEvent(event)) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (indexShown() && indexBar.onTouchEvent(event)) || super.onTouchEvent(event);
    }
}
