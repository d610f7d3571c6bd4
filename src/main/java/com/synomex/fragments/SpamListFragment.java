/*
 * Reuses the parent's titled list, with the spam title and the names of blocked users from the
 * Users table.
 */
package com.synomex.fragments;

import android.content.Context;
import android.database.Cursor;

import com.synomex.database.DatabaseContract;
import com.synomex.utils.FragmentLauncher;
import com.pakguardresident.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocked people by name, in CommonActivity (id 7).
 */
public class SpamListFragment extends FileListFragment {

    public static final String TAG = "SpamListFragment";

    public static SpamListFragment newInstance(Context context, boolean addToBackStack) {
        SpamListFragment fragment = new SpamListFragment();
        // Uses the same container and launch path as the parent, but under its own tag.
        FragmentLauncher.launch(TAG, R.id.container, fragment, context, addToBackStack);
        return fragment;
    }

    @Override
    int getTitleRes() {
        return R.string.chats_spam_title;
    }

    @Override
    List<String> getNames() {
        ArrayList<String> names = new ArrayList<>();
        // isBlocked is matched against the text "true". Sorting by LOWER(name) puts names in order
        // ignoring case, so "bob" comes before "Carl".
        Cursor c = getActivity().getContentResolver().query(DatabaseContract.Users.CONTENT_URI,
                new String[]{"name"}, "isBlocked = ?", new String[]{"true"}, "LOWER(name)");
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }
}
