// Stand-in for Clans FloatingActionMenu: its buttons show only while open.
package com.github.clans.fab;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {

    private final FloatingActionButton menuButton;
    private final LinearLayout items;
    private boolean opened;
    private boolean closedOnTouchOutside;
    private AnimatorSet iconToggleSet;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        items.setGravity(Gravity.END);
        items.setVisibility(GONE);
        menuButton = new FloatingActionButton(context);
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        menuButton.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        menuButton.setBackgroundColor(Color.DKGRAY);
        menuButton.getLabelView().setText(getContentDescription());
        menuButton.setOnClickListener(v -> toggle(true));
    }

    // The buttons of the layout go, each beside its label, into the part that opens.
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 0) {
            FloatingActionButton button = (FloatingActionButton) getChildAt(0);
            removeViewAt(0);
            items.addView(row(button));
        }
        addView(items);
        addView(row(menuButton));
    }

    private LinearLayout row(FloatingActionButton button) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        row.addView(button.getLabelView());
        row.addView(button);
        return row;
    }

    public boolean isOpened() {
        return opened;
    }

    // The stand-in animates only the menu icon.
    public void toggle(boolean animate) {
        opened = !opened;
        items.setVisibility(opened ? VISIBLE : GONE);
        if (animate && iconToggleSet != null) {
            iconToggleSet.start();
        }
    }

    public FloatingActionButton getMenuButton() {
        return menuButton;
    }

    // The menu button shows the menu icon itself.
    public ImageView getMenuIconView() {
        return menuButton;
    }

    public void setIconToggleAnimatorSet(AnimatorSet set) {
        iconToggleSet = set;
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    // Replaces the menu button's own toggle, as in the library.
    public void setOnMenuButtonClickListener(View.OnClickListener listener) {
        menuButton.setOnClickListener(listener);
    }

    // A touch that reaches the menu itself, not one of its buttons, is outside them.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closedOnTouchOutside && opened && event.getAction() == MotionEvent.ACTION_DOWN) {
            toggle(true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
