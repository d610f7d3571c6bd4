/*
 * Zooms and pans the picture by moving the view from FIT_CENTER to MATRIX scaling on the first
 * pinch, then scaling and translating that matrix. The zoom field holds the total scale against
 * the fitted picture and is kept between 1 and MAX_ZOOM. A double tap or any new image returns to
 * FIT_CENTER with zoom 1.
 */
package com.synomex.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that, while clickable, zooms with a pinch (up to 4x), pans with a drag when zoomed
 * and goes back to the whole picture on a double tap or a new image.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // Copying the current image matrix before switching keeps the fitted placement
                    // as the starting point, so the picture does not jump.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // The step is clamped so the running zoom stays within 1 to 4: at zoom 3 a pinch
                // factor of 1.5 is cut to 4/3, giving 4; at zoom 1.2 a factor of 0.5 becomes
                // 1/1.2, giving 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom > 1f) {
                    // dx and dy run opposite to the finger, hence the negation; at zoom 1 nothing
                    // pans, so the fitted picture stays put.
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }
        });
    }

    private void resetZoom() {
        zoom = 1f;
        // Leaving MATRIX lays the picture out by FIT_CENTER again; the matrix field is reloaded
        // from the image matrix on the next pinch.
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture always starts unzoomed, whatever the previous one showed.
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            // While not clickable, touches go on to the parent and nothing zooms.
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Both detectors see every event; returning true keeps the rest of the gesture coming to
        // this view.
        return true;
    }
}
