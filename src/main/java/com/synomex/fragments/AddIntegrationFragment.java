/*
 * Lists integrations in a grid backed by IntegrationAdapter and narrows the grid with text typed
 * into the toolbar search view. onCreateView inflates the layout and wires the grid listeners.
 * onActivityCreated sets the title and attaches the adapter, and onCreateOptionsMenu builds the
 * search item. The query and collapse callbacks both feed the adapter's filter, so the adapter
 * must exist before any search text arrives. A long press passes the item's integration id in a
 * Bundle to OrderingIntegrationFragment, which is launched into the same R.id.container.
 */
package com.synomex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.synomex.CommonActivity;
import com.synomex.HostActivity;
import com.synomex.WebActivity;
import com.synomex.adapters.IntegrationAdapter;
import com.synomex.core.integration.Integration;
import com.synomex.utils.FragmentLauncher;
import com.synomex.utils.Logger;
import com.pakguardresident.R;

/**
 * Shows integrations in an auto-fit grid, filtered by the search view in the options menu. Tapping
 * an item opens it in WebActivity; a long press, its commands in OrderingIntegrationFragment.
 */
public class AddIntegrationFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    public static final String TAG = "AddIntegrationFragment";
    /**
     * Created lazily by getInstance; newInstance never touches it, so the two factories hand out
     * distinct objects.
     */
    private static AddIntegrationFragment instance;
    private Button addAccountButton;
    private GridView gridView;
    private IntegrationAdapter adapter;
    private SearchView searchView;

    View.OnClickListener addAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Integration integration = (Integration) adapter.getItem(position);
            if (integration != null) {
                // Custom apps open the URL built from getIntegrationId, and every other item opens
                // the web URL built from getId. Both are built with the application context rather
                // than the activity.
                String integrationUrl = Integration.buildWebUrl(getAppContext(), integration.getId());
                WebActivity.start(integration.isCustomApp() ? Integration.buildAppUrl(getAppContext(), integration.getIntegrationId()) : integrationUrl, integration.getTitle(), getActivity());
            }
            // Logs the title, or a fixed note when the adapter gave no Integration for the
            // position.
            Logger.d(TAG + " , onItemClick(), " + (integration == null ? "integration object is null" : integration.getTitle()));
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // The item is cast and dereferenced directly, so every position must yield a non-null
            // Integration.
            bundle.putString("integrationId", ((Integration) adapter.getItem(position)).getIntegrationId());
            OrderingIntegrationFragment.newInstance(getActivity(), bundle, true);
            // Returning true consumes the long press, so the short-click listener does not also
            // fire.
            return true;
        }
    };

    /**
     * Creates the instance on first call and reuses it afterwards. No locking is used, so first
     * creation assumes calls come from a single thread.
     */
    public static AddIntegrationFragment getInstance(){
        if(instance == null){
            instance = new AddIntegrationFragment();
        }
        return instance;
    }

    /**
     * Always builds a new fragment and hands it to FragmentLauncher under TAG, passing
     * isNeedHistoryBack through unchanged.
     */
    public static AddIntegrationFragment newInstance(Context context, boolean isNeedHistoryBack) {
        AddIntegrationFragment fragment = new AddIntegrationFragment();
        FragmentLauncher.launch(TAG, R.id.container, fragment, context, isNeedHistoryBack);
        return fragment;
    }

    private void setupSearchExpandListener(Menu menu) {
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                Logger.d(TAG + ",onMenuItemActionExpand(), " + menuItem.getTitle());
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                Logger.d(TAG + ",onMenuItemActionCollapse(), " + menuItem.getTitle());
                // Resets the filter to an empty query when the search collapses; otherwise the
                // grid keeps the last query applied.
                adapter.getFilter().filter("");
                return true;
            }
        });
    }

    private void bindViews(View view){
        gridView = (GridView) view.findViewById(R.id.integrationGrid);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);
        // AUTO_FIT lets the column count follow the grid's measured width.
        gridView.setNumColumns(GridView.AUTO_FIT);
        addAccountButton = (Button) view.findViewById(R.id.btnAddAccopunt);
        addAccountButton.setOnClickListener(addAccountListener);
    }

    private void setupAdapter(){
        adapter = new IntegrationAdapter(getActivity());
        // Must run after bindViews, because it attaches to gridView. onCreateView precedes
        // onActivityCreated in the fragment lifecycle, so that order holds.
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    public void setAddAccountTitle(){

        ((CommonActivity) getActivity()).setTitle(getResources().getString(R.string.label_add_account));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAddAccountTitle();
        setupAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((HostActivity) getActivity()).menuHost.getMenuInflater().inflate(R.menu.search_item_menu, menu);
        // The menu is inflated through HostActivity's menuHost rather than the supplied inflater,
        // so the host must be a HostActivity. The search item's action view is then cast to the
        // support SearchView.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint(getString(R.string.hint_search_integration));
        // BaseFragment recolors the search text for the current theme before the query listener is
        // attached.
        setupSearchView(searchView);
        searchView.setOnQueryTextListener(this);
        setupSearchExpandListener(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_integration_fragment, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each change below.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Only a null query is ignored. An empty string is passed to the filter like any other
        // text.
        if (s == null) {
            return false;
        } else {
            adapter.getFilter().filter(s);
            return true;
        }
    }
}
