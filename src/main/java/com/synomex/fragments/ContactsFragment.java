/*
 * Extends the people list with ContactStore's groups, keeping the parent's name-only rows.
 */
package com.synomex.fragments;

import android.content.Context;
import android.os.Bundle;

import com.synomex.core.ContactStore;
import com.synomex.core.UserDetails;

import java.util.ArrayList;

/**
 * The people of the app by name, then the groups of ContactStore (CommonAppCompactActivity id 2).
 */
public class ContactsFragment extends ContactListFragment {

    public static final String TAG = "ContactsFragment";

    public static CommonFragment newInstance(Context context, Bundle bundle) {
        return new ContactsFragment();
    }

    @Override
    protected ArrayList<UserDetails> loadContacts() {
        // The groups are appended after the users, so all users come first and then the groups,
        // each in the order its source gives.
        ArrayList<UserDetails> contacts = UserDetails.getAll();
        contacts.addAll(ContactStore.getContacts(getActivity()));
        return contacts;
    }
}
