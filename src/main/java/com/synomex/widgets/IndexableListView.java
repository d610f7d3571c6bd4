/*
 * Lays an index bar over a ListView. The bar reads its titles from the adapter's SectionIndexer,
 * draws them after the list's children, and takes gestures that begin on it, jumping the list to
 * the touched section. An adapter wrapped for header or footer views is unwrapped to find the
 * indexer. The bar shows once fast scroll is enabled and while the index stays enabled.
 */
package com.synomex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar of its adapter's sections (a SectionIndexer) for fast scrolling.
 */
public class IndexableListView extends ListView {
    private final IndexBar indexBar = new IndexBar(this) {
        @Override
        Object[] getTitles() {
            SectionIndexer indexer = getIndexer();
            return indexer == null ? null : indexer.getSections();
        }

        @Override
        void scrollToSection(int section) {
            // Section positions count adapter items only, so the header rows are added to get the
            // list row: with 2 headers, a section starting at item 5 selects row 7.
            setSelection(getHeaderViewsCount() + getIndexer().getPositionForSection(section));
        }
    };

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SectionIndexer getIndexer() {
        ListAdapter adapter = getAdapter();
        // A list with header or footer views holds a HeaderViewListAdapter, which is not itself a
        // SectionIndexer.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    /**
     * Fast scrolling here is the index bar, in place of the framework's scroll thumb. AbsListView's
     * constructor calls this before the bar exists; the bar starts disabled anyway.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        if (indexBar != null) {
            indexBar.setFastScrollEnabled(enabled);
        }
    }

    public void setIndexEnabled(boolean enabled) {
        indexBar.setIndexEnabled(enabled);
    }

    public void setOrientation(int orientation) {
        indexBar.setOrientation(orientation);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        indexBar.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the bar claims the gesture, the list never sees it, so it neither scrolls nor
        // clicks a row.
        return indexBar.onTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return indexBar.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
