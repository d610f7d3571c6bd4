package com.synomex.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.synomex.UserCommunicationActivity;
import com.synomex.core.UserDetails;
import com.synomex.database.DatabaseContract;
import com.pakguardresident.R;

import java.util.List;

/**
 * The recent chats from the synced database, newest first. The "extra_is_group_only" flag keeps
 * the group chats, "extra_is_user_ids" the chats with people. A tap opens the conversation. The
 * list reads the chats again when ChatManager.refresh tells that a sync changed them.
 */
public class ChatListFragment extends CommonFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "ChatListFragment";

    private static final Uri RECENT_CHATS = DatabaseContract.uri(DatabaseContract.RECENT_CHAT_MESSAGE_PATH);

    private SimpleCursorAdapter adapter;

    public static CommonFragment newInstance(Context context) {
        return newInstance(context, new Bundle());
    }

    public static CommonFragment newInstance(Context context, Bundle bundle) {
        CommonFragment fragment = new ChatListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the plain list of the chats screens (layout chats_list) with one text row each.
     */
    static View inflateList(LayoutInflater inflater, ViewGroup container, List<String> rows) {
        View view = inflater.inflate(R.layout.chats_list, container, false);
        showList(view, new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        return view;
    }

    /**
     * Sets the adapter and the empty text of the chats_list inside view; returns the list.
     */
    public static ListView showList(View view, ListAdapter adapter) {
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setAdapter(adapter);
        return list;
    }

    /**
     * A user chat has the user's columns, a group chat the group's.
     */
    private static String userOrGroup(Cursor c, String userColumn, String groupColumn) {
        String value = c.getString(c.getColumnIndex(userColumn));
        return value != null ? value : c.getString(c.getColumnIndex(groupColumn));
    }

    /**
     * Reads the recent chats again; CommonAppCompactActivity calls it on every resume.
     */
    public void refresh() {
        String where = null;
        if (getArguments().getBoolean("extra_is_group_only")) {
            where = "Groups.groupId IS NOT NULL";
        } else if (getArguments().getBoolean("extra_is_user_ids")) {
            where = "User.userId IS NOT NULL";
        }
        adapter.changeCursor(getActivity().getContentResolver().query(RECENT_CHATS, null, where,
                null, "sortDate DESC"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{"name", "message_content"}, new int[]{android.R.id.text1, android.R.id.text2},
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            @Override
            protected void onContentChanged() {
                refresh();
            }
        };
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() != android.R.id.text1) return false;
                ((TextView) view).setText(userOrGroup(cursor, "name", "groupName"));
                return true;
            }
        });
        View view = inflater.inflate(R.layout.chats_list, container, false);
        showList(view, adapter).setOnItemClickListener(this);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        // A person is the stored user, as contact info needs; a group has its id and name.
        UserDetails user = UserDetails.fromUserId(userOrGroup(c, "userId", "groupId"));
        if (user == null) {
            user = new UserDetails();
            user.userId = userOrGroup(c, "userId", "groupId");
            user.name = userOrGroup(c, "name", "groupName");
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", user);
        UserCommunicationActivity.start(getActivity(), bundle);
    }
}
