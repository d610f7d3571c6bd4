/*
 * Shows a contact picker in an IndexableRecyclerView with fast scrolling. The list joins the users
 * from UserDetails.getAll() with the groups from ContactStore and is shaped by ContactListBuilder
 * for the ContactAdapter. Text in the toolbar SearchView goes to the adapter's filter with this
 * fragment as the listener, and onFilterComplete shows or hides the empty message. onCreate must
 * record orientation before onCreateView builds the list, and loadContacts in onActivityCreated
 * needs the adapter and empty view that onCreateView set up. The done menu item finishes the host
 * activity.
 */
package com.synomex.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.TextView;

import com.synomex.CommonActivity;
import com.synomex.HostActivity;
import com.synomex.adapters.ContactAdapter;
import com.synomex.listeners.ClickListeners;
import com.synomex.core.ContactStore;
import com.synomex.core.UserDetails;
import com.synomex.utils.AppUtils;
import com.synomex.utils.FragmentLauncher;
import com.synomex.utils.Logger;
import com.synomex.widgets.IndexableRecyclerView;
import com.pakguardresident.R;

import java.util.ArrayList;

/**
 * Contact picker that merges app users with the stored groups in an indexable list, filtered by the
 * toolbar search view.
 */
public class SelectContactFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        Filter.FilterListener, ClickListeners.OnContactClickListener {


    public static final String TAG = "SelectContactFragment";
    /**
     * Cached source list. loadContacts fills it only while it is empty, so a retained instance
     * reuses it instead of querying again.
     */
    public ArrayList<UserDetails> contacts;
    public IndexableRecyclerView recyclerView;
    /**
     * Holds a Configuration orientation value. It is read in onCreate, refreshed in
     * onConfigurationChanged, and passed on to the recycler view.
     */
    int orientation;
    private RecyclerView.LayoutManager layoutManager;
    private ContactAdapter adapter;
    private TextView emptyView;

    public SelectContactFragment() {
        // Starting with an empty list means loadContacts sees isEmpty rather than null on its
        // first call.
        contacts = new ArrayList<UserDetails>();
    }

    /**
     * Factory method
     *
     * @param callingActivity - context of the activity that is linking to this fragment
     * @param addToBackStack  - boolean to indicate if the fragment transaction should be added to the backstack or not
     * @return Fragment instance
     */
    public static SelectContactFragment newInstance(Context callingActivity, boolean addToBackStack) {
        SelectContactFragment fragment = new SelectContactFragment();
        FragmentLauncher.launch(TAG, R.id.container, fragment, callingActivity, addToBackStack);
        return fragment;
    }


    private void setupRecyclerView(View rootView) {
        recyclerView = (IndexableRecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFastScrollEnabled(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactAdapter(getActivity());
        adapter.setOnContactClickListener(this);
        adapter.setSelectionEnabled(true);
        recyclerView.setAdapter(adapter);
        // This uses the orientation field, which onCreate has already set because onCreate runs
        // before onCreateView.
        recyclerView.setOrientation(orientation);
    }

    public void setToolbarTitle() {
        ((CommonActivity) getActivity()).setTitle(getString(R.string.select_contact_title));
    }

    public void initViews(View rootView) {
        setupRecyclerView(rootView);
        emptyView = (TextView) rootView.findViewById(R.id.emptyElement);
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    protected ContactAdapter getAdapter() {
        return adapter;
    }


    /**
     * With 3 users and 2 stored groups, contacts holds 5 entries with the users first. The builder
     * receives that list and a null second argument, and the adapter shows what the builder
     * returns.
     */
    public void loadContacts() {
        if (contacts.isEmpty()) {
            contacts = UserDetails.getAll();
            // The stored groups are appended after the users from getAll(), in that order.
            contacts.addAll(ContactStore.getContacts(getActivity()));
        }
        if (getAdapter() != null && contacts != null) {
            getAdapter().setItems(ContactListBuilder.build(contacts, null));

        }
        // Calls the filter callback directly, so the empty message follows the same rule after a
        // load as after a search; a count of 0 shows it.
        onFilterComplete(getAdapter() == null ? 0 : getAdapter().getItemCount());
    }

    @Override
    public void onItemSelected(View view, int position) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadContacts();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        // Updates the stored orientation so a rebuilt view picks it up. invalidate then asks the
        // list to redraw with the new value.
        recyclerView.setOrientation(orientation);
        recyclerView.invalidate();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN makes the window pan, rather than resize, when the search keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        orientation = getResources().getConfiguration().orientation;
        // Retaining the instance keeps contacts across configuration changes, so loadContacts
        // skips the reload.
        this.setRetainInstance(true);
        setHasOptionsMenu(true);
        // Needs the host activity to be a CommonActivity, because setToolbarTitle casts it.
        setToolbarTitle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((HostActivity) getActivity()).activity.getMenuInflater().inflate(R.menu.done_item_menu, menu);
        menu.findItem(R.id.action_search).setVisible(true);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        if (null != searchView) {
            searchView.setQueryHint(getString(R.string.hint_search));
            setupSearchView(searchView);
            searchView.setOnQueryTextListener(this);
            MenuItem searchMenuItem = menu.findItem(R.id.action_search);

            // Both callbacks only log and return true, so the search view expands and collapses as
            // normal.
            MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            Logger.d(TAG + " , onMenuItemActionExpand(), " + item.getTitle());
                            return true; // Return true to expand action view
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            Logger.d(TAG + " , onMenuItemActionCollapse(), " + item.getTitle());
                            return true; // Return true to collapse action view
                        }
                    });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {//inflate the appropriate layout
        View rootView = inflater.inflate(R.layout.add_favouriate_list_fragment, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onFilterComplete(int count) {
        // Any count of zero or less shows the empty message; the text is reset on every call.
        emptyView.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
        emptyView.setText(R.string.no_record_found);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG + ", onOptionsItemSelected(), " + AppUtils.describeMenuItem(item, true));

        if (item.getItemId() == R.id.menu_done) {
            // Finishing the activity does not stop the call from also reaching super below.
            getActivity().finish();
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // A null query or missing adapter returns false, which marks the change as not handled.
        if (newText == null || adapter == null) {
            return false;
        }
        adapter.getFilter().filter(newText, this);
        // The index bar is shown only when the query is empty: typing "a" hides it and clearing
        // back to "" shows it again.
        recyclerView.setIndexBarEnabled(TextUtils.isEmpty(newText));
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens as each letter is typed.
        return false;
    }


}
