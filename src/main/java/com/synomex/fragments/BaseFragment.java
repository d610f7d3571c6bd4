/*
 * Shared base for the app's fragments, holding the action bar, menu and search-view styling they
 * reuse. Titles, subtitles and the navigation icon live in the action bar's custom view, which is
 * looked up by id on every call. Their colors switch on the UserSession theme id through
 * applyIconTint. onCreate records the orientation and turns on options menus and instance
 * retention for each subclass that calls super. onResume invalidates the options menu so that
 * onPrepareOptionsMenu reruns and swaps in white icons for known item ids.
 */
package com.synomex.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.download.ActionData;
import com.synomex.models.ActionItem;
import com.synomex.core.UserSession;
import com.synomex.utils.AppUtils;
import com.synomex.utils.FontUtils;
import com.synomex.utils.Logger;
import com.synomex.utils.DrawableUtils;
import com.pakguardresident.R;

import java.lang.reflect.Field;

/**
 * Declares no abstract methods; subclasses override the lifecycle hooks they need and call the
 * helpers below.
 */
public abstract class  BaseFragment extends Fragment {

    /**
     * Read once in onCreate. Because the instance is retained, onCreate is not called again on
     * rotation, so this value keeps the orientation from first creation.
     */
    public int orientation;


    /**
     * Passed by setupTitleWithBack as the navigation icon's handler. It forwards to the activity's
     * back press, so the fragment must be attached when the icon is clicked.
     */
    public View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };



    /**
     * Only items present in the menu that already carry an icon are changed, per setMenuIcon's
     * checks; ids missing from the inflated menu are skipped.
     */
    private void setupMenuIcons(Menu menu) {
        if(menu != null) {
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
    }

    /**
     * With theme id 2, the icon is tinted and the title and subtitle are recolored with the
     * light-material primary text color. With any other theme, only the icon is tinted white and
     * text colors stay as the caller set them. Null views are skipped, and callers that pass -1 as
     * iconRes also pass a null icon, so that resource is never loaded. Any exception is printed
     * and swallowed, which can leave styling half applied.
     */
    private void applyIconTint(ImageView icon, TextView title, TextView subTitle, int iconRes){
        try {
            if (UserSession.getInstance().getThemeId() == 2) {
                if(icon != null) {
                    Drawable drawable = getActivity().getResources().getDrawable(iconRes);
                    // SRC_ATOP replaces the icon's color while keeping its alpha shape.
                    drawable.setColorFilter(getResources().getColor(R.color.primary_text_default_material_light), PorterDuff.Mode.SRC_ATOP);
                    icon.setImageDrawable(drawable);
                }
                if (title != null) {
                    title.setTextColor(getResources().getColor(R.color.primary_text_default_material_light));
                }
                if (subTitle != null) {
                    subTitle.setTextColor(getResources().getColor(R.color.primary_text_default_material_light));
                }
            } else {
                if (icon != null) {
                    Drawable drawable = getActivity().getResources().getDrawable(iconRes);
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    icon.setImageDrawable(drawable);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void setupActionBar(Activity activity, int titleRes, int iconButtonId, View.OnClickListener backNavigation) {
        // Requires a custom action bar view containing navigationIcon, actionBarTitle and
        // actionBarSubTitle. A missing action bar or view throws, since nothing here catches.
        View customView = activity.getActionBar().getCustomView();
        ImageView navigationIcon = (ImageView) customView.findViewById(R.id.navigationIcon);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageResource(iconButtonId);
        navigationIcon.setOnClickListener(backNavigation);


        final TextView title = (TextView) customView.findViewById(R.id.actionBarTitle);
        title.setTypeface(FontUtils.getBoldFont(BaseFragment.this.getActivity()));
        title.setText(titleRes);
        // Dark-material text color is the default; applyIconTint overrides it below when the theme
        // id is 2.
        title.setTextColor(getResources().getColor(R.color.primary_text_default_material_dark));

        TextView subTitle = (TextView) customView.findViewById(R.id.actionBarSubTitle);
        subTitle.setTextColor(getResources().getColor(R.color.primary_text_default_material_dark));

        // The subtitle is always hidden here, whatever its current text.
        subTitle.setVisibility(View.GONE);
        applyIconTint(navigationIcon, title, subTitle, iconButtonId);

    }

    public void setActionBarIcon(Drawable iconDrawable){
        getActivity().getActionBar().setIcon(iconDrawable);
    }

    /**
     * The item must exist, already have an icon, and the fragment must have an activity. Items
     * defined without an icon stay iconless, and a detached fragment causes no change.
     */
    public void setMenuIcon(Menu menu, int menuId, int iconId){
        if(menu.findItem(menuId)!=null && menu.findItem(menuId).getIcon() != null && getActivity() != null)
            menu.findItem(menuId).setIcon(DrawableUtils.getDrawable(getActivity(), iconId));

    }

    public void setFavorite(Menu menu, boolean isFavorite) {
        MenuItem item = menu.findItem(R.id.action_favorite);
        setFavoriteIcon(item, isFavorite);
    }

    public void setFavoriteIcon(MenuItem item, boolean isFavorite) {
        // A favorite gets a filled yellow star. Otherwise the border star uses the dark-material
        // text color, or the light-material one when the theme id is 2.
        int icon = isFavorite ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp;
        int color = isFavorite ? R.color.color_yellow : R.color.primary_text_default_material_dark;
        if (UserSession.getInstance().getThemeId() == 2) {
            color = isFavorite ? R.color.color_yellow : R.color.primary_text_default_material_light;
        }

        Drawable dr = ContextCompat.getDrawable(getAppContext(), icon);
        dr.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);

        // The tinted drawable is applied only if the item exists and already shows an icon.
        if(item != null && item.getIcon() != null)
            item.setIcon(dr);
    }

    public void setActionBarClickListener(View.OnClickListener listener) {
        try {
            // A missing action bar, custom view or layout id ends up in the catch, which logs
            // instead of throwing.
            LinearLayout customActionBarLayout = (LinearLayout) getActivity().getActionBar().getCustomView().findViewById(R.id.customActionBarLayoutId);
            customActionBarLayout.setOnClickListener(listener);
        } catch (Exception e) {
            Logger.error("BaseFragment", e);
        }
    }

    /**
     * Takes any View and looks inside it for the support library's search text id; if that view is
     * absent, nothing changes. Theme 2 gives black text with a gray hint, and other themes give
     * white text and a white hint.
     */
    public void setupSearchView(final View searchView){
        final int theme = UserSession.getInstance().getThemeId();
        SearchView.SearchAutoComplete autoCompTextView = (SearchView.SearchAutoComplete)
                searchView.findViewById(R.id.search_src_text);
        if(autoCompTextView != null){
            try {
                // Clearing the cursor drawable makes the cursor follow the text color
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                // A reflection failure is ignored, which only affects the cursor color.
                mCursorDrawableRes.set(autoCompTextView, 0);
            } catch (Exception e) {
            }
            autoCompTextView.setTextColor(theme == 2 ? Color.BLACK : Color.WHITE);
            autoCompTextView.setHintTextColor(theme == 2 ? Color.GRAY : Color.WHITE);
        }

    }


    /**
     * Fonts are reapplied on every call. The subtitle is only shown or hidden; its text is left as
     * it was. applyIconTint then recolors the text for theme 2.
     */
    public void setTitle(String title, boolean isShowSubtitle) {
        final TextView titleView;
        final TextView subTitle;

        View customView = getActivity().getActionBar().getCustomView();
        titleView = (TextView) customView.findViewById(R.id.actionBarTitle);
        subTitle = (TextView) customView.findViewById(R.id.actionBarSubTitle);

        titleView.setTypeface(FontUtils.getBoldFont(BaseFragment.this.getActivity()));
        subTitle.setTypeface(FontUtils.getTypeface(BaseFragment.this.getActivity()));

        titleView.setText(title);
        subTitle.setVisibility(isShowSubtitle ? View.VISIBLE : View.GONE);
        applyIconTint(null, titleView, subTitle, -1);


    }

    /**
     * With restart, any loader with this id is discarded and a new one is created. Otherwise an
     * existing loader is reused and its last data is delivered to the callbacks. Both paths pass a
     * null args bundle.
     */
    public <T> void initOrRestartLoader(boolean restart, int loaderId, LoaderManager.LoaderCallbacks<T> callbacks) {
        if (restart) {
            getLoaderManager().restartLoader(loaderId, null, callbacks);
        } else {
            getLoaderManager().initLoader(loaderId, null, callbacks);
        }
    }

    public void setupTitleWithBack(int titleId) {
        // Uses the appcompat back arrow with the shared backListener.
        setupActionBar(getActivity(), titleId, R.drawable.abc_ic_ab_back_material, backListener);
    }


    public void clearSearchText(View searchView){
        // Resolves the framework id android:id/search_src_text at runtime, unlike setupSearchView,
        // which uses the support id. If no view with that id exists inside searchView, nothing
        // happens.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText editText = (EditText) searchView.findViewById(id);
        if(editText != null){
            editText.setText("");
            AppUtils.hideKeyboard(getAppContext(), editText.getWindowToken());
            // Only the framework SearchView also has its query reset, without submitting it.
            if(searchView instanceof android.widget.SearchView) {
                ((android.widget.SearchView)searchView).setQuery("", false);
            }
        }

    }

    public void setTitle(String title) {
        setTitle(title, false);
    }

    /**
     * Unlike setTitle, no theme recoloring is applied here, so the colors stay as last set.
     */
    public void setTitleRes(int titleRes){
        final TextView titleView;
        final TextView subTitle;

        View customView = getActivity().getActionBar().getCustomView();
        titleView = (TextView) customView.findViewById(R.id.actionBarTitle);
        subTitle = (TextView) customView.findViewById(R.id.actionBarSubTitle);
        titleView.setTypeface(FontUtils.getBoldFont(BaseFragment.this.getActivity()));
        subTitle.setTypeface(FontUtils.getTypeface(BaseFragment.this.getActivity()));

        titleView.setText(titleRes);
        subTitle.setVisibility(View.GONE);
    }

    public void setSubtitle(String subtitle) {
        // Returns silently when the fragment is detached, since the action bar is reached through
        // the activity.
        if(getActivity() == null){
            return;
        }

        View customView = getActivity().getActionBar().getCustomView();
        final TextView subTitle = (TextView) customView.findViewById(R.id.actionBarSubTitle);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(subtitle);
        subTitle.setTypeface(FontUtils.getTypeface(BaseFragment.this.getActivity()));
        // Recolors only the subtitle, and only when the theme id is 2.
        applyIconTint(null,null, subTitle, -1);
    }

    public void setTitleSize(int size) {
        if(getActivity() == null){
            return;
        }
        View customView = getActivity().getActionBar().getCustomView();
        final TextView title = (TextView) customView.findViewById(R.id.actionBarTitle);
        // The size is interpreted in sp, so it scales with the user's font setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public Context getAppContext(){
        // Application-wide context from App rather than the activity, so it carries no activity
        // theme.
        return App.getInstance().getApplicationContext();
    }

    public void setSubtitleSize(int size) {
        if(getActivity() == null){
            return;
        }
        View customView = getActivity().getActionBar().getCustomView();
        final TextView subTitle = (TextView) customView.findViewById(R.id.actionBarSubTitle);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void hideActionBar(){
        getActivity().getActionBar().hide();
    }

    public void hideSubtitle() {
        if(getActivity() == null){
            return;
        }
        View customView = getActivity().getActionBar().getCustomView();
        final TextView subTitle = (TextView) customView.findViewById(R.id.actionBarSubTitle);
        subTitle.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before the retain flag takes effect; see the orientation field.
        orientation = getResources().getConfiguration().orientation;
        setHasOptionsMenu(true);
        // Keeps the instance and its fields across configuration changes instead of recreating
        // them.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handles the up affordance enabled by enableHomeUp by delegating to the activity's
            // back press.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Icons are swapped before super, each time the menu is prepared, including after onResume
        // invalidates it.
        setupMenuIcons(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the menu to be rebuilt so each resumed fragment gets its icons restyled.
        getActivity().invalidateOptionsMenu();

    }

    /**
     * Needs a non-null action bar. Taps on the enabled up button reach onOptionsItemSelected as
     * android.R.id.home.
     */
    public static void enableHomeUp(final Activity activity) {
        android.app.ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Receives an ActionData result together with the ActionItem it belongs to.
     */
    public interface ActionCallback {
        void onAction(ActionData data, final ActionItem item);
    }

}
