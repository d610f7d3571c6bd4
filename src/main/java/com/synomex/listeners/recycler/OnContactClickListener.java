package com.synomex.listeners.recycler;

import android.view.View;

/**
 * Row events of TagContactsAdapter: a tap, a long press, and a tap on the row's picture.
 */
public interface OnContactClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    void onItemActionClick(View view, int position);
}
