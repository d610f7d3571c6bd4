package com.synomex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows the extras it was given as arguments, one "key: value" row each (CommonActivity id 14).
 */
public class ExtrasFragment extends BaseFragment {

    public static ExtrasFragment newInstance() {
        return new ExtrasFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> rows = new ArrayList<>();
        Bundle args = getArguments();
        for (String key : args.keySet()) {
            rows.add(key + ": " + args.get(key));
        }
        return ChatListFragment.inflateList(inflater, container, rows);
    }
}
