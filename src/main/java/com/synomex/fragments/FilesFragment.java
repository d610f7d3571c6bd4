package com.synomex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synomex.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The downloaded files by name (CommonAppCompactActivity id 3, FileActivity).
 */
public class FilesFragment extends CommonFragment {

    public static final String TAG = "FilesFragment";

    /**
     * The callers' file type, chat and pick flag select nothing in this plain list.
     */
    public static CommonFragment newInstance(int fileType, String chatId, boolean pick) {
        return new FilesFragment();
    }

    /**
     * The names of the files in the download folder, sorted.
     */
    public static ArrayList<String> fileNames() {
        ArrayList<String> names = new ArrayList<>();
        File[] files = AppUtils.getDownloadDir().listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ChatListFragment.inflateList(inflater, container, fileNames());
    }
}
