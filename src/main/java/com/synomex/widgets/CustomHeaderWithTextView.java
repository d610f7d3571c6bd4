/*
 * Builds a two-line view in code: a bold header TextView stacked above a plain value TextView,
 * each filled through its own setter.
 */
package com.synomex.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A titled value: a bold header line above a text line.
 */
public class CustomHeaderWithTextView extends LinearLayout {
    private final TextView header;
    private final TextView text;

    public CustomHeaderWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        text = new TextView(context);
        // Added in this order so that, in the vertical layout, the header sits above the value.
        addView(header);
        addView(text);
    }

    public void setHeader(String title) {
        header.setText(title);
    }

    public void setText(String value) {
        text.setText(value);
    }
}
