package com.synomex.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar of its adapter's sections (a SectionIndexer) for fast scrolling.
 * The bar shows while fast scroll and the index are both enabled.
 */
public class IndexableListView extends ListView {
    private boolean fastScrollEnabled;
    private boolean indexEnabled = true;
    private final IndexBar indexBar = new IndexBar(this) {
        @Override
        Object[] getTitles() {
            SectionIndexer indexer = getIndexer();
            return indexer == null ? null : indexer.getSections();
        }

        @Override
        void scrollToSection(int section) {
            setSelection(getHeaderViewsCount() + getIndexer().getPositionForSection(section));
        }
    };

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SectionIndexer getIndexer() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private boolean indexShown() {
        return fastScrollEnabled && indexEnabled;
    }

    /**
     * Fast scrolling here is the index bar, in place of the framework's scroll thumb.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        invalidate();
    }

    public void setIndexEnabled(boolean enabled) {
        indexEnabled = enabled;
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
