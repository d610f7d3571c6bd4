package com.synomex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.synomex.CommonActivity;
import com.synomex.utils.FragmentLauncher;
import com.pakguardresident.R;

/**
 * The downloaded files by name, in CommonActivity (id 8).
 */
public class FileListFragment extends BaseFragment {

    public static final String TAG = "FileListFragment";

    public static FileListFragment newInstance(Context context, boolean addToBackStack) {
        FileListFragment fragment = new FileListFragment();
        FragmentLauncher.launch(TAG, com.stripe.android.R.id.container, fragment, context, addToBackStack);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((CommonActivity) getActivity()).setTitle(getString(R.string.file_tab));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ChatListFragment.inflateList(inflater, container,
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, FilesFragment.fileNames()));
    }
}
