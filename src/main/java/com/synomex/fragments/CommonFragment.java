/*
 * Provides a base fragment that, when created, records the screen orientation, requests an options
 * menu and keeps its instance across configuration changes. Each time the menu is prepared, it
 * replaces the icons of a fixed set of menu ids with white drawables, but only on items that
 * already show an icon. On resume it invalidates the host activity's menu unless the host is a
 * FileActivity, so the framework prepares the menu again and the icon swap runs once more. Helpers
 * let subclasses recolor or clear a search view's text field, init or restart a loader by id, and
 * reach the application context.
 */
package com.synomex.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.FileActivity;
import com.synomex.core.UserSession;
import com.synomex.utils.AppUtils;
import com.synomex.utils.DrawableUtils;
import com.pakguardresident.R;

import java.lang.reflect.Field;

public abstract class CommonFragment extends Fragment {

    /**
     * Colors the text field of a search view according to the user's theme id: id 2 gives black
     * text with a gray hint, and any other id gives white text and a white hint. It returns
     * without changes when the view has no search_src_text child.
     */
    public static void tintSearchView(View mView) {
        int theme = UserSession.getInstance().getThemeId();
        boolean isThemeDark = theme == 2;
        SearchView.SearchAutoComplete mSearchText = (SearchView.SearchAutoComplete) mView.findViewById(R.id.search_src_text);
        if (mSearchText == null) return;
        // A failed reflective write is swallowed, so the colors below are still applied.
        try {
            // Reset the cursor drawable so the cursor follows the text color
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mSearchText, 0);
        } catch (final Exception ignored) {
        }
        if (isThemeDark) {
            mSearchText.setTextColor(Color.BLACK);
            mSearchText.setHintTextColor(Color.GRAY);
        } else {
            mSearchText.setTextColor(Color.WHITE);
            mSearchText.setHintTextColor(Color.WHITE);
        }
    }

    /**
     * Runs on every menu preparation; ids missing from this menu are skipped inside setMenuIcon.
     */
    private void setupMenuIcons(Menu menu) {
        if (menu == null) return;
        setMenuIcon(menu, R.id.action_search, R.drawable.ic_search_white_24dp);
        setMenuIcon(menu, R.id.menu_search, R.drawable.ic_search_white_24dp);
        setMenuIcon(menu, R.id.menu_create, R.drawable.ic_add_white_24dp);
        setMenuIcon(menu, R.id.action_full_screen, R.drawable.ic_fullscreen_white_24dp);
        setMenuIcon(menu, R.id.action_edit, R.drawable.ic_mode_edit_white_24dp);
        setMenuIcon(menu, R.id.action_share, R.drawable.ic_share_white_24dp);
        setMenuIcon(menu, R.id.menu_send, R.drawable.ic_send_white_24dp);
        setMenuIcon(menu, R.id.menu_overflow, R.drawable.ic_more_vert_white_24dp);
        setMenuIcon(menu, R.id.action_group_by, R.drawable.ic_filter_list_white_24dp);
    }

    /**
     * Only items that exist and already carry an icon are changed, so text-only items stay without
     * an icon. The drawable is resolved against the current activity.
     */
    public void setMenuIcon(Menu menu, int menuId, int iconRes) {
        if (menu.findItem(menuId) == null) return;
        if (menu.findItem(menuId).getIcon() == null) return;
        menu.findItem(menuId).setIcon(DrawableUtils.getDrawable(getActivity(), iconRes));
    }

    /**
     * Empties the search text, hides the soft keyboard using the field's window token, and, when
     * the given view is a framework SearchView, also resets its query without submitting it.
     */
    public void clearSearchText(View mView) {
        SearchView.SearchAutoComplete mSearchText = (SearchView.SearchAutoComplete) mView.findViewById(R.id.search_src_text);
        if (mSearchText == null) return;
        mSearchText.setText("");
        AppUtils.hideKeyboard(getAppContext(), mSearchText.getWindowToken());
        if (mView instanceof android.widget.SearchView) {
            ((android.widget.SearchView) mView).setQuery("", false);
        }
    }

    /**
     * restartLoader drops any existing loader with this id and builds a new one through the
     * callbacks, so the data is queried again. initLoader reuses an existing loader and redelivers
     * its last result. Both are called with null args.
     */
    public <T> void initOrRestartLoader(boolean isRestarting, int loaderId, LoaderManager.LoaderCallbacks<T> cb) {
        if (isRestarting) {
            getLoaderManager().restartLoader(loaderId, null, cb);
        } else {
            getLoaderManager().initLoader(loaderId, null, cb);
        }
    }

    /**
     * Returns the application context, which lives longer than this fragment's activity.
     */
    public Context getAppContext() {
        return App.getInstance().getApplicationContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate does not run again on rotation, so this holds
        // the orientation from the first creation.
        this.orientation = this.getResources().getConfiguration().orientation;
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setupMenuIcons(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FileActivity) return;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Set only in onCreate; nothing in this class reads it.
     */
    public int orientation;
}
