/*
 * Declares three contact row callbacks, each given the view and position: click, long click and
 * check.
 */
package com.synomex.listeners;

import android.view.View;

public class ContactActions {

    public interface OnContactClickListener {
        void onContactClick(View view, int position);

        void onContactLongClick(View view, int position);

        void onContactChecked(View view, int position);
    }
}
