package com.synomex.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CompoundButton;

import com.synomex.core.UserDetails;

import java.util.ArrayList;

/**
 * People with a check box each, for picking group members. The checked state lives in the
 * SparseBooleanArray the screen shares, keyed by keyOf(user).
 */
public class ContactsAdapter extends PeopleAdapter {

    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }

    private final SparseBooleanArray selectedIds;
    private SelectionListener selectionListener;

    public ContactsAdapter(Context context, SparseBooleanArray selectedIds) {
        super(context);
        this.selectedIds = selectedIds;
    }

    /**
     * The selection key of a user: the hash of the user id, as the screen puts it.
     */
    private static int keyOf(UserDetails user) {
        return user.getUserId().hashCode();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * The checked people of all sections, whatever the filter shows.
     */
    public ArrayList<UserDetails> getSelectedMembers() {
        ArrayList<UserDetails> members = new ArrayList<>();
        for (ArrayList<UserDetails> section : sections.getAll().values()) {
            for (UserDetails user : section) {
                if (selectedIds.get(keyOf(user))) {
                    members.add(user);
                }
            }
        }
        return members;
    }

    @Override
    protected String textOf(UserDetails user) {
        return user.name;
    }

    @Override
    protected void bind(SectionIndexer.Row row, final UserDetails user, String section) {
        row.bind(section, user.name, user.getEmail(), user.getProfilePicUrl(), imageLoader);
        final CompoundButton checkBox = row.checkBox;
        checkBox.setVisibility(View.VISIBLE);
        // Detached first, so restoring a recycled row's state is not taken for a tap.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selectedIds.get(keyOf(user)));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    selectedIds.put(keyOf(user), true);
                } else {
                    selectedIds.delete(keyOf(user));
                }
                selectionListener.onSelectionCountChanged(selectedIds.size());
            }
        });
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
            }
        });
    }
}
