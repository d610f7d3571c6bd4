package com.synomex.listeners;

import android.view.View;

public class ClickListeners {

    /**
     * Row events of ContactAdapter: a tap, a long press, and a tap on the row's selection box.
     */
    public interface OnContactClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemSelected(View view, int position);
    }
}
