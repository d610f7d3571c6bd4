/*
 * Shows a list of group records for the list type passed in the "typeOfData" argument. Type 2
 * lists public groups of the current org, and any other type lists non-public groups the current
 * user belongs to. A CursorLoader queries the groups provider; when loading finishes, the cursor
 * becomes a letter-keyed map that is fed to the adapter of an IndexableListView, and the empty
 * view is refreshed. The search action filters the adapter and turns the side index off while text
 * is present. A receiver that is registered only between onResume and onPause restarts the loader
 * when the package's refresh broadcast arrives, and tapping an allowed group opens a communication
 * screen and closes the host activity.
 */
package com.synomex.fragments;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.TextView;

import com.synomex.CommonActivity;
import com.synomex.HostActivity;
import com.synomex.UserCommunicationActivity;
import com.synomex.adapters.GroupItemAdapter;
import com.synomex.adapters.GroupListAdapter;
import com.synomex.database.DatabaseContract.GroupsTable;
import com.synomex.core.ContactStore;
import com.synomex.core.UserDetails;
import com.synomex.core.UserSession;
import com.synomex.core.featureflags.CreationPermissions;
import com.synomex.utils.FragmentLauncher;
import com.synomex.utils.Logger;
import com.synomex.widgets.IndexableListView;
import com.pakguardresident.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class ShowListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, SearchView.OnQueryTextListener, Filter.FilterListener, GroupItemAdapter.ItemClickListener {
    private static final String TAG = "ShowListFragment";
    /**
     * The same id is used for init and restart, so a restart replaces the loader that
     * onActivityCreated started.
     */
    public static int LOADER_ID = 594;
    private IndexableListView listView;
    private int listType;
    private TextView emptyElementView, emptyView;
    private RefreshReceiver refreshReceiver;
    /**
     * True after onPause and reset in onResume; onActivityCreated uses it to choose restart over
     * init.
     */
    private boolean paused;
    private GroupListAdapter adapter;
    /**
     * Ordered map of first-letter keys to groups; it stays null until a load succeeds.
     */
    private TreeMap<String, ArrayList<ContactStore>> itemsByLetter;

    /**
     * Stores the type under "typeOfData" and hands the fragment to FragmentLauncher for
     * R.id.container, with back-stack entry if addToStack is set. The fragment returned is the one
     * already launched.
     */
    public static ShowListFragment newInstance(Context context, int typeOfData, boolean addToStack) {
        ShowListFragment mFragment;
        mFragment = new ShowListFragment();
        Bundle args = new Bundle();
        args.putInt("typeOfData", typeOfData);
        mFragment.setArguments(args);
        FragmentLauncher.launch(TAG, R.id.container, mFragment, context, addToStack);
        return mFragment;
    }

    /**
     * The cursor stays open: its loader owns it. If fromCursor throws, itemsByLetter and the
     * adapter keep their previous content.
     */
    private void loadItems(Cursor c) {
        try {
            itemsByLetter = ContactStore.fromCursor(c);
            adapter.setItems(itemsByLetter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collapsing the search action filters with an empty string so all items return. Both
     * callbacks return true so the expand or collapse goes ahead.
     */
    private void setupSearch(Menu menu) {
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search),
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        Logger.d(TAG + ",onMenuItemActionCollapse(), " + item.getTitle());
                        adapter.getFilter().filter("");
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        Logger.d(TAG + ",onMenuItemActionExpand(), " + item.getTitle());
                        return true;
                    }
                });
    }

    private void initViews(View view) {
        listView = (IndexableListView) view.findViewById(R.id.listView);
        listView.setFastScrollEnabled(true);
        emptyView = (TextView) view.findViewById(R.id.txtEmpty);
        emptyElementView = (TextView) view.findViewById(R.id.txtEmptyElement);
        adapter = new GroupListAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // Row clicks go through onItemClicked, which applies the restricted-group check.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactStore group = (ContactStore) parent.getItemAtPosition(position);
                onItemClicked(group);
            }
        });
    }

    /**
     * Acts only when the adapter is empty: type 1 shows the "no groups" text and icon, and any
     * other type shows the broadcast text and icon. A non-empty adapter leaves the current empty
     * view as it is.
     */
    private void updateEmptyView() {
        if (emptyView == null) return;
        if (adapter != null && adapter.isEmpty()) {
            if (listType == 1) {
                emptyView.setText(R.string.label_you_have_no_groups);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_groups), null, null);
            } else {
                emptyView.setText(R.string.label_you_have_no_broadcast);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_broadcast_gray), null, null);
            }
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Copies the id, name and image url of a group into the details object passed to the
     * communication screen.
     */
    protected static UserDetails toUserDetails(ContactStore group) {
        UserDetails details = new UserDetails();
        details.userId = group.contactId;
        details.name = group.name;
        details.imageUrl = group.imageUrl;
        return details;
    }

    private void onCreateClicked() {
        HostActivity activity = getCommonActivity();
        if (activity == null) return;
        if (listType == 1) {
            activity.showCreateGroup();
        } else {
            activity.showCreateBroadcast();
        }
    }

    /**
     * Returns null when the host is not a CommonActivity; otherwise it casts the host to
     * HostActivity.
     */
    private HostActivity getCommonActivity() {
        return (getActivity() instanceof CommonActivity) ? (HostActivity) getActivity() : null;
    }

    private void onItemClicked(ContactStore group) {
        if (group == null) return;
        // A restricted group opens only for its admin or owner; other users' taps are ignored
        // without feedback.
        if (group.restricted && !group.isAdmin() && !group.isOwner()) return;
        openUserDetails(group);
    }

    /**
     * If the loaded map is empty, the "no groups" view from updateEmptyView stays in place.
     * Otherwise, including while the map is still null, the list switches to the "not found" view,
     * which appears only while the filtered adapter is empty.
     */
    private void updateEmptyMessage() {
        if (itemsByLetter != null && itemsByLetter.isEmpty()) return;
        if (listView == null || emptyView == null || emptyElementView == null) return;
        if (listType == 1) {
            emptyElementView.setText(R.string.no_group_found);
        } else {
            emptyElementView.setText(R.string.no_public_group_found);
        }
        listView.setEmptyView(emptyElementView);
    }

    /**
     * The adapter is only filled once initViews has created it; the empty view is refreshed either
     * way.
     */
    public void handleLoadResult(Loader<Cursor> loader, Cursor data) {
        if (adapter != null) loadItems(data);
        updateEmptyView();
    }

    /**
     * Called by the adapter's item listener; it opens the group directly, without the restricted
     * check used for row clicks.
     */
    @Override
    public void onGroupSelected(ContactStore group) {
        if (group != null) openUserDetails(group);
    }

    /**
     * Acts only while the fragment is visible and attached. The group travels as a parcel under
     * "extra_user_details", and the current activity is finished after the start, so Back does not
     * return to this list. Exceptions are printed and swallowed.
     */
    public void openUserDetails(ContactStore group) {
        try {
            if (!isVisible() || getActivity() == null) return;
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_user_details", toUserDetails(group));
            UserCommunicationActivity.start(getActivity(), bundle);
            getActivity().finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The -1 default tells a missing key apart from a real type; without a type no title is
        // set and no loader is started.
        if (bundle == null || bundle.getInt("typeOfData", -1) == -1) {
            Logger.error(TAG + " : No type received to bind data");
            return;
        }
        listType = bundle.getInt("typeOfData");
        if (listType == 1) {
            ((CommonActivity) getActivity()).setTitle(getResources().getString(R.string.navdrawer_item_groups));
        } else {
            ((CommonActivity) getActivity()).setTitle(getResources().getString(R.string.navdrawer_item_broadcast));
        }
        // On first creation paused is false, so the existing loader is reused; after a pause the
        // query is run again.
        initOrRestartLoader(paused, LOADER_ID, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once; onResume registers it and onPause unregisters it.
        refreshReceiver = new RefreshReceiver();
    }

    /**
     * For type 2 the args are ["true", orgId] for "isPublic =? AND orgID =?". For other types a
     * membership subquery is added and the args become ["false", orgId, userId]. Rows are sorted
     * by group name ignoring case.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String orgId = UserSession.getInstance().getOrgId();
        String where = "isPublic =? AND orgID =?";
        String[] selections;
        if (listType == 2) {
            selections = new String[]{Boolean.toString(true), orgId};
        } else {
            where += " AND groupId IN " +
                    "(SELECT GroupMember.groupRefId " +
                    "FROM GroupMember " +
                    "WHERE GroupMember.memberId =?)";
            selections = new String[]{Boolean.toString(false), orgId, UserSession.getInstance().getUserId()};
        }
        String orderBy = "LOWER(groupName) Asc";
        return new CursorLoader(getActivity(),
                GroupsTable.CONTENT_URI, null, where, selections, orderBy);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((HostActivity) getActivity()).activity.getMenuInflater().inflate(R.menu.show_groups_menu, menu);
        menu.findItem(R.id.menu_create).setIcon(R.drawable.ic_add_white_24dp);
        menu.findItem(R.id.menu_create).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_search).setVisible(true);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        setupSearch(menu);
        setupSearchView(searchView);
        Bundle bundle = getArguments();
        // getInt without a default returns 0 when the key is absent, and 0 takes the non-type-1
        // branch below.
        listType = bundle.getInt("typeOfData");
        if (listType == 1) {
            searchView.setQueryHint(getString(R.string.hint_search_groups));
            // The create action is shown only when CreationPermissions allows creating this kind
            // of item.
            menu.findItem(R.id.menu_create).setVisible(CreationPermissions.canCreateGroup());
        } else {
            searchView.setQueryHint(getString(R.string.hint_search_broadcast));
            menu.findItem(R.id.menu_create).setVisible(CreationPermissions.canCreateBroadcast());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_list, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFilterComplete(int count) {
        // When no list item is available in case of searched not found
        updateEmptyMessage();
    }

    /**
     * The callbacks are raw-typed, so the result arrives as Object and is cast to the Cursor
     * produced by onCreateLoader.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_create:
                onCreateClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While unregistered, refresh broadcasts are missed; the loader only reloads on a later
        // refresh or a restart after the pause.
        paused = true;
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Called when the action bar search text has changed.
            // Update the search filter.
            if (newText == null || adapter == null) return false;
            // The alphabet index only makes sense for the full list, so it is turned off while a
            // query is typed.
            listView.setIndexEnabled(TextUtils.isEmpty(newText));
            // Passing this as listener makes onFilterComplete run once filtering ends.
            adapter.getFilter().filter(newText, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens as
        // the text changes.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The action name is built from the package name, so only broadcasts with this
        // package-prefixed action trigger a reload.
        getActivity().registerReceiver(refreshReceiver,
                new IntentFilter(getActivity().getPackageName() + ".ACTION_REFRESH_LIST"));
    }

    /**
     * An inner class, so it can restart the loader on the outer fragment.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initOrRestartLoader(true, LOADER_ID, ShowListFragment.this);
        }
    }
}
