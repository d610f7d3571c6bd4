package com.synomex.fragments;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synomex.App;
import com.synomex.adapters.ContactAdapter;
import com.synomex.core.FieldDefinition;
import com.synomex.core.UserDetails;
import com.synomex.database.DatabaseContract;
import com.synomex.widgets.IndexableRecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups people into the sections of the contact lists: by the lower-cased first letter of the
 * name ("#" for anything else), or, given an org field, by each person's value of that field (""
 * for none). As a fragment it shows the people of the database grouped by letter.
 */
public class ContactListBuilder extends Fragment {

    /**
     * Section order: keys starting with a letter first, alphabetically ignoring case; then the
     * others ("", "#", ...).
     */
    public static final Comparator<String> LETTER_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean letterA = !a.isEmpty() && Character.isLetter(a.charAt(0));
            boolean letterB = !b.isEmpty() && Character.isLetter(b.charAt(0));
            if (letterA != letterB) {
                return letterA ? -1 : 1;
            }
            int order = a.compareToIgnoreCase(b);
            return order != 0 ? order : a.compareTo(b);
        }
    };

    /**
     * People keep their input order inside a section.
     */
    public static Map<String, ArrayList<UserDetails>> build(ArrayList<UserDetails> users, FieldDefinition org) {
        Map<String, String> fieldValues = org == null ? null : readFieldValues(org.getId());
        TreeMap<String, ArrayList<UserDetails>> sections = new TreeMap<>(LETTER_COMPARATOR);
        for (UserDetails user : users) {
            String key = fieldValues == null ? letterOf(user.displayName) : fieldValues.get(user.getUserId());
            if (key == null) {
                key = "";
            }
            if (!sections.containsKey(key)) {
                sections.put(key, new ArrayList<UserDetails>());
            }
            sections.get(key).add(user);
        }
        return sections;
    }

    /** The lower-cased first letter of the name, "#" when it does not start with a letter. */
    public static String letterOf(String name) {
        if (name == null || name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            return "#";
        }
        return String.valueOf(name.charAt(0)).toLowerCase();
    }

    /**
     * The value of one org field (by its tag id) for each user id, from the UserFieldTag table.
     */
    private static Map<String, String> readFieldValues(String tagId) {
        HashMap<String, String> values = new HashMap<>();
        Cursor cursor = App.getInstance().getContentResolver().query(
                DatabaseContract.uri(DatabaseContract.USER_FIELD_TAG_PATH),
                new String[]{"userID", "value"}, "tagId = ? AND isAdded = 1", new String[]{tagId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                values.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        return values;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IndexableRecyclerView list = new IndexableRecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setFastScrollEnabled(true);
        ContactAdapter adapter = new ContactAdapter(getActivity());
        adapter.setItems(build(UserDetails.getAll(), null));
        list.setAdapter(adapter);
        return list;
    }
}
