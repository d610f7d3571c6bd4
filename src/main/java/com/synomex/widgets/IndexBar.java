package com.synomex.widgets;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The column of section titles along the right edge of the indexable lists. Touching or dragging
 * on it scrolls the list to the section under the finger. It shows while fast scroll and the index
 * are both enabled.
 */
abstract class IndexBar {
    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dragging;
    private boolean fastScrollEnabled;
    private boolean indexEnabled = true;

    IndexBar(View view) {
        this.view = view;
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(12);
    }

    abstract Object[] getTitles();

    abstract void scrollToSection(int section);

    private void setTextSize(float dp) {
        paint.setTextSize(dp * view.getResources().getDisplayMetrics().density);
    }

    /**
     * Takes a Configuration.ORIENTATION_* value; in landscape the shorter bar uses smaller titles.
     */
    void setOrientation(int orientation) {
        setTextSize(orientation == Configuration.ORIENTATION_LANDSCAPE ? 9 : 12);
        view.invalidate();
    }

    void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        view.invalidate();
    }

    void setIndexEnabled(boolean enabled) {
        indexEnabled = enabled;
        view.invalidate();
    }

    private boolean shown() {
        return fastScrollEnabled && indexEnabled;
    }

    private float width() {
        return paint.getTextSize() * 2;
    }

    void draw(Canvas canvas) {
        Object[] titles = shown() ? getTitles() : null;
        if (titles == null || titles.length == 0) {
            return;
        }
        float step = (float) view.getHeight() / titles.length;
        float x = view.getWidth() - width() / 2;
        for (int i = 0; i < titles.length; i++) {
            canvas.drawText(String.valueOf(titles[i]).toUpperCase(), x,
                    step * i + (step + paint.getTextSize()) / 2, paint);
        }
    }

    /**
     * Returns true for the events of a gesture that began on the bar.
     */
    boolean onTouchEvent(MotionEvent event) {
        if (!shown()) {
            return false;
        }
        Object[] titles = getTitles();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = titles != null && titles.length > 0 && event.getX() >= view.getWidth() - width();
        }
        if (!dragging) {
            return false;
        }
        if (titles != null && titles.length > 0) {
            int section = (int) (event.getY() * titles.length / view.getHeight());
            scrollToSection(Math.max(0, Math.min(titles.length - 1, section)));
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }
}
