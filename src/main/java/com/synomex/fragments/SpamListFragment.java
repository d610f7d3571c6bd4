package com.synomex.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.synomex.CommonActivity;
import com.synomex.database.DatabaseContract;
import com.synomex.utils.FragmentLauncher;
import com.pakguardresident.R;

import java.util.ArrayList;

/**
 * The blocked people by name, in CommonActivity (id 7).
 */
public class SpamListFragment extends BaseFragment {

    public static final String TAG = "SpamListFragment";

    public static SpamListFragment newInstance(Context context, boolean addToBackStack) {
        SpamListFragment fragment = new SpamListFragment();
        FragmentLauncher.launch(TAG, com.stripe.android.R.id.container, fragment, context, addToBackStack);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((CommonActivity) getActivity()).setTitle(getString(R.string.chats_spam_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> names = new ArrayList<>();
        Cursor c = getActivity().getContentResolver().query(DatabaseContract.Users.CONTENT_URI,
                new String[]{"name"}, "isBlocked = ?", new String[]{"true"}, "LOWER(name)");
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return ChatListFragment.inflateList(inflater, container,
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
