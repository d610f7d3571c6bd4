package com.synomex.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;

import com.synomex.App;

import java.text.DateFormat;
import java.util.Date;

/**
 * Puts framework fragments into a host's container, and gives the current time and its display.
 */
public class FragmentLauncher {

    /** Replaces what the container shows with the fragment. */
    public static void launch(String tag, int containerId, Fragment fragment, Context context, boolean addToBackStack) {
        commit(((Activity) context).getFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag), tag, addToBackStack);
    }

    /** Adds the fragment over what the container shows. */
    public static void addFragment(String tag, int containerId, Fragment fragment, Context context, boolean addToBackStack) {
        commit(((Activity) context).getFragmentManager().beginTransaction()
                .add(containerId, fragment, tag), tag, addToBackStack);
    }

    private static void commit(FragmentTransaction transaction, String tag, boolean addToBackStack) {
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public static Context getAppContext() {
        return App.getInstance().getApplicationContext();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** The date and time of epoch ms for display; null for null. */
    public static String formatDate(Long time) {
        return time == null ? null
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }
}
