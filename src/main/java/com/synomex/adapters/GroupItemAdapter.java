package com.synomex.adapters;

import com.synomex.core.ContactStore;

/**
 * The group rows' own click: GroupListAdapter reports a tap on a row's picture through
 * ItemClickListener.
 */
public class GroupItemAdapter {

    public interface ItemClickListener {
        void onGroupSelected(ContactStore group);
    }
}
