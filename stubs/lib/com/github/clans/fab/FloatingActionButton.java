// Stand-in for Clans FloatingActionButton: an image button with a label (its content description) beside it in a menu.
package com.github.clans.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

public class FloatingActionButton extends ImageButton {

    private final TextView label;
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setText(getContentDescription());
        label.setVisibility(getVisibility());
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    // A button with no icon and no label beside it shows its word on itself.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null && label.getParent() == null && getContentDescription() != null) {
            float baseline = getHeight() / 2f - (wordPaint.descent() + wordPaint.ascent()) / 2;
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f, baseline, wordPaint);
        }
    }

    public TextView getLabelView() {
        return label;
    }

    // The label comes and goes with its button.
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        label.setVisibility(visibility);
    }
}
