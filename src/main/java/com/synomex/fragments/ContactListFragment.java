/*
 * Lists people by display name as plain text rows through ChatListFragment.inflateList. The names
 * come from loadContacts, a hook that subclasses override to add more entries.
 */
package com.synomex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synomex.core.UserDetails;

import java.util.ArrayList;

/**
 * The people of the app by name: ConfigTabActivity's members tab and CommonAppCompactActivity
 * id 102.
 */
public class ContactListFragment extends CommonFragment {

    public static final String TAG = "ContactListFragment";

    /**
     * Both factories ignore their context and bundle; the list needs no arguments.
     */
    public static CommonFragment newInstance(Context context) {
        return new ContactListFragment();
    }

    public static CommonFragment newInstance(Context context, Bundle bundle) {
        return new ContactListFragment();
    }

    protected ArrayList<UserDetails> loadContacts() {
        return UserDetails.getAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the display names are kept, so a row carries no user id and tapping it opens
        // nothing.
        ArrayList<String> names = new ArrayList<>();
        for (UserDetails user : loadContacts()) {
            names.add(user.displayName);
        }
        return ChatListFragment.inflateList(inflater, container, names);
    }
}
