/*
 * Declares three contact row callbacks, each given the view and position: click, long click and
 * double click.
 */
package com.synomex.listeners;

import android.view.View;

public class ContactListeners {

    public interface OnContactClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemDoubleClick(View view, int position);
    }
}
