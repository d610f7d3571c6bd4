package com.synomex.adapters;

import android.content.Context;
import android.view.View;

import com.synomex.listeners.recycler.OnContactClickListener;

/**
 * ContactAdapter's sectioned, searchable people list for the tag screen. Taps, long presses and
 * taps on a row's picture go to its own OnContactClickListener, only while clicks are enabled.
 */
public class TagContactsAdapter extends ContactAdapter {
    private OnContactClickListener listener;
    private boolean clickEnabled;

    public TagContactsAdapter(Context context) {
        super(context);
    }

    public void setOnContactClickListener(OnContactClickListener listener) {
        this.listener = listener;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * True when the current filter left no rows.
     */
    public boolean hasNoResults() {
        return getItemCount() == 0;
    }

    @Override
    protected void onRowEvent(int event, View view, int position) {
        if (!clickEnabled) {
            return;
        }
        if (event == CLICK) {
            listener.onItemClick(view, position);
        } else if (event == LONG_CLICK) {
            listener.onItemLongClick(view, position);
        } else if (event == PICTURE_CLICK) {
            listener.onItemActionClick(view, position);
        }
    }
}
