package com.synomex.adapters;

import android.content.Context;

import com.synomex.core.UserDetails;

/**
 * People grouped in sections for a ListView, searched by name. getItem gives the UserDetails of a
 * row; taps are left to the list's OnItemClickListener.
 */
public class PeopleAdapter extends SectionListAdapter<UserDetails> {

    public PeopleAdapter(Context context) {
        super(context);
    }

    /**
     * The shown title of a section key: a letter key in capitals, "#" for the empty key, any other
     * key (an org value) as it is.
     */
    public static String getSectionTitle(String sectionKey) {
        if (sectionKey.isEmpty()) {
            return "#";
        }
        return sectionKey.length() == 1 ? sectionKey.toUpperCase() : sectionKey;
    }

    @Override
    protected String textOf(UserDetails user) {
        return user.displayName;
    }

    @Override
    protected void bind(SectionIndexer.Row row, UserDetails user, String section) {
        row.bind(section, user.displayName, user.getEmail(), user.getProfilePicUrl(), imageLoader);
    }
}
