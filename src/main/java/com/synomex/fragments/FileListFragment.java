/*
 * Shows a plain list of names from getNames, titled from getTitleRes. Both are package-private
 * hooks that SpamListFragment overrides. The title is set on the host CommonActivity once the
 * activity exists.
 */
package com.synomex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synomex.CommonActivity;
import com.synomex.utils.FragmentLauncher;
import com.pakguardresident.R;

import java.util.List;

/**
 * The downloaded files by name, in CommonActivity (id 8). SpamListFragment shows its own title and
 * names the same way.
 */
public class FileListFragment extends BaseFragment {

    public static final String TAG = "FileListFragment";

    public static FileListFragment newInstance(Context context, boolean addToBackStack) {
        // The factory also shows the fragment in R.id.container through FragmentLauncher, adding
        // it to the back stack only when asked.
        FileListFragment fragment = new FileListFragment();
        FragmentLauncher.launch(TAG, R.id.container, fragment, context, addToBackStack);
        return fragment;
    }

    int getTitleRes() {
        return R.string.file_tab;
    }

    List<String> getNames() {
        return FilesFragment.fileNames();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast needs the host to be a CommonActivity; any other host throws here.
        super.onActivityCreated(savedInstanceState);
        ((CommonActivity) getActivity()).setTitle(getString(getTitleRes()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ChatListFragment.inflateList(inflater, container, getNames());
    }
}
