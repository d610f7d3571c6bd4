package com.synomex.adapters;

import android.content.Context;
import android.view.View;

import com.synomex.core.ContactStore;

/**
 * Groups in letter sections for a ListView, searched by name. A tap on a row goes to the list's
 * OnItemClickListener (getItem gives the ContactStore); a tap on its picture goes to the
 * ItemClickListener.
 */
public class GroupListAdapter extends SectionListAdapter<ContactStore> {
    private GroupItemAdapter.ItemClickListener itemClickListener;

    public GroupListAdapter(Context context) {
        super(context);
    }

    public void setItemClickListener(GroupItemAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected String textOf(ContactStore group) {
        return group.name;
    }

    @Override
    protected void bind(SectionIndexer.Row row, final ContactStore group, String section) {
        row.bind(section, group.name, null, group.imageUrl, imageLoader);
        row.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onGroupSelected(group);
            }
        });
    }
}
