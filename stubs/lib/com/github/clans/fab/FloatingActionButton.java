// Stand-in for Clans FloatingActionButton: an image button with a label (its content description) beside it in a menu.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

public class FloatingActionButton extends ImageButton {

    private final TextView label;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setText(getContentDescription());
        label.setVisibility(getVisibility());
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
