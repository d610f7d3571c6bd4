/*
 * Shows one integration's commands as a checkable list and saves the checked ones when the done
 * item is picked. onCreateView reads integrationId, binds views, builds the adapter and loads
 * commands from CommandStore into the commands list. onResume then copies that list into the
 * adapter. The adapter's selectedCommands collects checks made on either the row or its checkbox.
 * The done action passes selectedCommands to CommandStore.saveCommands and pops the back stack.
 */
package com.synomex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synomex.CommonActivity;
import com.synomex.dao.CommandStore;
import com.synomex.core.Command;
import com.synomex.utils.AppUtils;
import com.synomex.utils.FragmentLauncher;
import com.pakguardresident.R;

import java.util.ArrayList;
import java.util.List;

public class OrderingIntegrationFragment extends BaseFragment {

    public static final String TAG = "OrderingIntegrationFragment";
    private String integrationId;
    private RecyclerView recyclerView;
    private OrderingAdapter adapter;
    private LinearLayout buttonLayout;
    private TextView emptyView;
    /**
     * The fragment's copy of the loaded commands. The adapter keeps its own list, filled from this
     * one in refreshAdapter.
     */
    private ArrayList<Command> commands = new ArrayList<>();


    /**
     * The bundle should carry the integration id under "integrationId"; readArguments turns a
     * missing key into null.
     */
    public static OrderingIntegrationFragment newInstance(Context context, Bundle bundle, boolean isNeedToHistoryBack) {
        OrderingIntegrationFragment fragment = new OrderingIntegrationFragment();
        fragment.setArguments(bundle);
        FragmentLauncher.launch(TAG, R.id.container, fragment, context, isNeedToHistoryBack);
        return fragment;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            integrationId = bundle.containsKey("integrationId") ? bundle.getString("integrationId") : null;
        }
    }


    /**
     * The list is cleared first, so reloading never duplicates entries. A null result from the
     * store hides the list and shows the empty view. A non-null empty list leaves the recycler
     * visible with no rows.
     */
    private void loadCommands(){
        List<Command> dbCommands = CommandStore.getCommands(getActivity(), integrationId, true);
        commands.clear();
        if(dbCommands == null) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }else{
            commands.addAll(dbCommands);
        }
    }


    private void refreshAdapter() {
        // onResume runs after onCreateView has created the adapter; the null check covers any
        // earlier call.
        if (adapter != null) {
            adapter.setItems(commands);
        }
    }


    private void setupRecyclerView(View view) {
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        // With fixed size set, changes to the items do not trigger a resize of the RecyclerView
        // itself.
        recyclerView.setHasFixedSize(true);
        adapter = new OrderingAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }


    /**
     * The host must be a CommonActivity.
     */
    public void setActionBarTitle() {
        ((CommonActivity) getActivity()).setTitleRes(R.string.title_app_add_command);
    }


    public void bindViews(View v){
        recyclerView = (RecyclerView) v.findViewById(R.id.ordering_integration_recycler_view);

        // Forces the list to fill its parent whatever height the layout declared.
        ViewGroup.LayoutParams params =    recyclerView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutParams(params);

        buttonLayout = (LinearLayout)v.findViewById(R.id.order_button_layout);
        emptyView = (TextView) v.findViewById(R.id.emptyElement);
        // Hides the button bar and its divider, so the menu's done item is the only save control.
        v.findViewById(R.id.order_button_divider).setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);

    }


    /**
     * Non-static inner class, so each adapter holds a reference to the fragment that created it.
     */
    public class OrderingAdapter extends RecyclerView.Adapter {

        private Context context;
        ArrayList<Command> items;

        /**
         * Holds Command objects in check order. isSelected uses contains, so matching follows
         * Command.equals rather than position.
         */
        private ArrayList<Command> selectedCommands = new ArrayList<>();

        public OrderingAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder)holder, position);
        }

        /**
         * items is set in the constructor and never reassigned. An out-of-range position throws
         * rather than returning null.
         */
        public Object getItem(int position){
            return  items != null ? items.get(position) : null;
        }

        public ArrayList<Command> getSelectedCommands(){
            return selectedCommands;
        }

        public void bindItem(final ItemViewHolder holder, int position){

            Command item = (Command)getItem(position);
            holder.titleText.setText(AppUtils.toDisplayText(item.getTitle()));
            // Stores the position as the tag so the click handlers can find the command. It is
            // rewritten on every bind because holders are recycled across rows.
            holder.checkBox.setTag(position);

            holder.checkBox.setChecked(isSelected(item));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled itself when onClick fires, so isChecked is
                    // the new state.
                    boolean isChecked = holder.checkBox.isChecked();
                    setSelected(isChecked, (int)holder.checkBox.getTag());
                }
            });
        }


        public void setItems(ArrayList<Command> items){
            // Copies the entries into the adapter's own list rather than keeping the caller's
            // reference.
            this.items.clear();
            this.items.addAll(items);
        }


        private void setSelected(boolean isSelected, int position){
            Command command = items.get(position);
            if(isSelected){
                // A checked command gets order Integer.MAX_VALUE before it is saved. Unchecking
                // removes it from the list but leaves that order value on the object.
                command.setOrder(Integer.MAX_VALUE);
                selectedCommands.add(command);
            }else{
                selectedCommands.remove(command);
            }
        }

        public boolean isSelected(Command command){
            // The isEmpty test only short-circuits; the result matches contains alone.
            return !selectedCommands.isEmpty() && selectedCommands.contains(command);
        }


        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }


        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.ordering_list_item_view, parent, false);
            return new ItemViewHolder(v);
        }


        public class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView titleText;
            private ImageButton deleteButton;
            private CheckBox checkBox;

            public ItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A row tap toggles the checkbox by hand, then follows the same selection
                        // path as a direct checkbox click.
                        checkBox.toggle();
                        boolean isChecked = checkBox.isChecked();
                        setSelected(isChecked, (int)checkBox.getTag());
                    }
                });
                titleText = (TextView) itemView.findViewById(R.id.commandText);
                deleteButton = (ImageButton) itemView.findViewById(R.id.buttonDeleteCommand);
                // The shared row layout is set up for selection here: delete is hidden and the
                // checkbox is shown.
                deleteButton.setVisibility(View.GONE);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkboxCommand);
                checkBox.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hides the action bar through a CommonActivity cast. With the instance retained, this runs
     * once per fragment rather than on every rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        ((CommonActivity) getActivity()).hideActionBar();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ordering_integration_layout, container, false);
        // readArguments must come before loadCommands, which needs integrationId. bindViews must
        // precede setupRecyclerView and loadCommands, which use recyclerView and emptyView.
        readArguments();
        bindViews(v);
        setupRecyclerView(v);
        loadCommands();
        setActionBarTitle();
        return v;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.done_item_menu, menu);
        // The done item is hidden whenever nothing was loaded, whether the store returned null or
        // an empty list.
        if(commands.isEmpty()){
            menu.findItem(R.id.menu_done).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_done){
            // Saves only the checked commands, in the order they were checked, then leaves this
            // screen. The result still falls through to super.
            CommandStore.saveCommands(adapter.getSelectedCommands(), true);
            getActivity().getFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Copies the current commands into the adapter each time the fragment resumes.
        refreshAdapter();
    }

}
