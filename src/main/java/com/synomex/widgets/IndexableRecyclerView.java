/*
 * Lays an index bar over a RecyclerView. Titles come from an adapter that implements
 * SectionIndexer.Sections, and they are drawn after the children. A gesture starting on the bar
 * puts the section's first position at the top of the list. The bar starts with fast scroll off,
 * so it stays hidden until setFastScrollEnabled(true) is called.
 */
package com.synomex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.synomex.adapters.SectionIndexer;

/**
 * A RecyclerView (with a LinearLayoutManager) with an index bar of its adapter's sections
 * (a SectionIndexer.Sections) for fast scrolling.
 */
public class IndexableRecyclerView extends RecyclerView {
    private final IndexBar indexBar = new IndexBar(this) {
        @Override
        Object[] getTitles() {
            // Any other adapter, or none, gives null titles, which hides the bar and makes it
            // ignore touches.
            return getAdapter() instanceof SectionIndexer.Sections
                    ? ((SectionIndexer.Sections) getAdapter()).getSectionTitles() : null;
        }

        @Override
        void scrollToSection(int section) {
            // Offset 0 puts the section's first item at the top edge; the cast means this view
            // needs a LinearLayoutManager or a subclass.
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

    public void setFastScrollEnabled(boolean enabled) {
        indexBar.setFastScrollEnabled(enabled);
    }

    public void setIndexBarEnabled(boolean enabled) {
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
        return indexBar.onTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return indexBar.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
