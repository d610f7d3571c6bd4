/*
 * Lets the user pick chat recipients from three tabbed lists and sends one chat message to each of
 * them. The activity reads the message type and body from its launch extras, then builds a tab
 * strip and a pager. The pager holds a recent list, an org-grouped people list and a group list,
 * each a PeopleFragment variant. Every list uses a ParticipantAdapter whose checkboxes report to
 * the activity through ParticipantSelectionListener. The activity keeps the chosen users keyed by
 * user id and shows the send button while any are chosen. Sending creates one ChatMessage2 per
 * chosen user, hands them all to ChatManager in one call, opens the home screen and finishes.
 */
package com.synomex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.adapters.PeopleAdapter;
import com.synomex.adapters.SectionIndexer;
import com.synomex.images.PlaceholderImageLoader;
import com.synomex.model.ChatMessage2;
import com.synomex.core.ContactHelper;
import com.synomex.core.ContactStore;
import com.synomex.core.FieldDefinition;
import com.synomex.core.UserDetails;
import com.synomex.core.UserSession;
import com.synomex.listeners.ContactActions;
import com.synomex.listeners.ParticipantSelectionListener;
import com.synomex.fragments.CommonFragment;
import com.synomex.fragments.ContactListBuilder;
import com.synomex.fragments.OrgPicker;
import com.synomex.preferences.SessionManager;
import com.synomex.service.AppConfig;
import com.synomex.service.ChatManager;
import com.synomex.utils.AppUtils;
import com.synomex.utils.FontUtils;
import com.synomex.utils.Logger;
import com.synomex.utils.ThemeUtils;
import com.synomex.widgets.IndexableRecyclerView;
import com.pakguardresident.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each PeopleFragment casts its host to ParticipantSelectionListener in onAttach, so implementing
 * it is what lets this activity host the tabs.
 */
public class SendToCompActivity extends BaseActivity implements ParticipantSelectionListener {
    private TabLayout tabLayout;

    private ViewPager viewPager;

    private Toolbar toolbar;

    private Button sendButton;


    /**
     * Moves the pager when a tab is tapped. The reverse direction is wired in onCreate through
     * TabLayoutOnPageChangeListener, so taps and swipes both keep tab and page together.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Logger.d("SendToFragment, onTabSelected(), " + tab.getText());
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Message type from the "extra_type" extra, passed unchanged to ChatManager.createMessage for
     * each recipient. It stays 0 when the bundle or that extra is absent.
     */
    private int extraType;
    /**
     * Message body. It is null when no "extra_type" extra arrived, and an empty string when
     * "extra_type" exists without "extra_messageContent".
     */
    private String messageContent;

    /**
     * Chosen recipients keyed by userId. Checking the same user twice, or in two tabs, keeps one
     * entry and so produces one message.
     */
    private HashMap<String, UserDetails> selectedParticipants = new HashMap<>();


    /**
     * The title and up button are set after setSupportActionBar, because getSupportActionBar
     * refers to this toolbar only once it has been installed.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_send_to);
        applyToolbarStyle(toolbar);
    }

    @SuppressLint("NewApi")
    public static void start(Activity activity, Bundle config) {
        Intent intent = new Intent(activity, SendToCompActivity.class);
        intent.putExtras(config);
        activity.startActivity(intent);
    }

    /**
     * Adds three tabs in the order Recent, People, Group, matching the fragment order in
     * setupPagerAdapter. The adapter takes its page count from getTabCount, so this must run
     * before setupViewPager.
     */
    private void setupTabs(TabLayout tabLayout) {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.recent_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.people_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.group_tab));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // For theme id 2, unselected tabs use the disabled text color and the selected tab uses
        // the default text color.
        if (userSession != null && userSession.getThemeId() == 2) {
            int colorDisabled = getResources().getColor(R.color.primary_text_disabled_material_light);
            int colorDefault = getResources().getColor(R.color.primary_text_default_material_light);
            tabLayout.setTabTextColors(colorDisabled, colorDefault);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        setupPagerAdapter(viewPager);
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        // Without "extra_type", both fields keep their defaults and no content is read at all.
        if (!bundle.containsKey("extra_type")) {
            return;
        }

        extraType = bundle.getInt("extra_type");
        messageContent = bundle.containsKey("extra_messageContent") ?
                bundle.getString("extra_messageContent") : "";
    }

    /**
     * Page count comes from the tab count while getItem indexes the fragments list. The number of
     * tabs and added fragments must therefore match, or getItem throws for the extra positions.
     */
    private void setupPagerAdapter(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        adapter.addFragment(RecentFragment.newInstance());
        adapter.addFragment(PeopleFragment.newInstance());
        adapter.addFragment(GroupFragment.newInstance());
        viewPager.setAdapter(adapter);

    }


    private void sendMessages() {
        // With no network, only a toast is shown and nothing is created or sent.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast(this, R.string.network_connection_unavailable);
            return;
        }

        // Keyed by message id so that all messages go to ChatManager in a single sendMessages
        // call. A null from createMessage leaves that recipient out without any notice.
        final HashMap<String, ChatMessage2> messages = new HashMap<>();

        for (Map.Entry<String, UserDetails> entry : selectedParticipants.entrySet()) {
            UserDetails participant = entry.getValue();
            ChatMessage2 chatMessage2 = ChatManager.getInstance(this).createMessage(
                    messageContent, participant.userId, extraType, participant.category);

            if (chatMessage2 != null) {
                messages.put(chatMessage2.getMessageId(), chatMessage2);
            }
        }

        ChatManager.getInstance(this).sendMessages(messages);

        // Home is launched right after the send call is handed off; sendMessages does not wait for
        // any delivery result here.
        MainActivity.launchHome(this);
    }

    /**
     * Called through ParticipantAdapter whenever a checkbox changes, including when a recycled
     * row's checkbox is reset during binding. Adding a present id or removing an absent one
     * changes nothing, and position is ignored. A null participant only refreshes the button.
     */
    @Override
    public void onParticipantSelected(UserDetails participant, boolean selected, int position) {
        if (participant != null) {
            if (selected) {
                if (selectedParticipants.get(participant.userId) == null) {
                    selectedParticipants.put(participant.userId, participant);
                }
            } else {
                if (selectedParticipants.get(participant.userId) != null) {
                    selectedParticipants.remove(participant.userId);
                }
            }
        }

        // Example: checking two users gives size 2 and a visible button; unchecking both gives
        // size 0 and GONE.
        sendButton.setVisibility(selectedParticipants.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_to);
        // Extras are read first so that extraType and messageContent are set before any send can
        // happen.
        readIntentExtras();

        setupToolbar();
        // sendButton is found before the pager builds fragments, since their checkbox callbacks
        // end in onParticipantSelected, which uses it.
        sendButton = (Button) findViewById(R.id.btnSend);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        setupTabs(tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        // There are only three pages, so a limit of 3 keeps every fragment alive across tab
        // switches, together with its adapter and checked states.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(tabSelectedListener);

        // Background comes from the theme first, then is replaced by AppConfig.themeColor when
        // that is set. Color.parseColor throws IllegalArgumentException for a value it cannot
        // parse.
        sendButton.setBackgroundResource(ThemeUtils.getButtonBackground(userSession));
        if (!TextUtils.isEmpty(AppConfig.themeColor)) {
            sendButton.setBackgroundColor(Color.parseColor(AppConfig.themeColor));
        }

        if (userSession.getThemeId() == 2) {
            sendButton.setTextColor(Color.BLACK);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so theme changes made elsewhere show on the toolbar and tabs
        // when returning.
        ThemeUtils.applyTheme(this, toolbar, userSession);
        ThemeUtils.applyTheme(this, tabLayout, userSession);
    }

    /**
     * sendMessages either sends or only shows the network toast. finish() closes this screen in
     * both cases.
     */
    public void sendPostOrNoteMessage(View view) {
        Logger.d("SendToFragment, sendPostOrNoteMessage(), SEND");
        sendMessages();
        finish();
    }

    /**
     * Lists ContactStore contacts in the sections ContactListBuilder builds with no org, replacing
     * the default-org load of PeopleFragment. Most overrides here only delegate to the superclass.
     */
    public static class GroupFragment extends PeopleFragment {
        /**
         * Own contact cache, separate from PeopleFragment.participants. It is filled on the first
         * loadDefaultOrg that finds it empty and reused afterwards.
         */
        private ArrayList<UserDetails> items = new ArrayList<>();

        public static GroupFragment newInstance() {
            return new GroupFragment();
        }

        @Override
        public void loadDefaultOrg() {
            // An empty cache triggers a fetch. If the store itself returns an empty list, the
            // fetch repeats on every call.
            if (items.isEmpty()) {
                items = ContactStore.getContacts(getAppContext());
            }

            if (getAdapter() != null && items != null) {
                getAdapter().setSections(ContactListBuilder.build(items, null));
            }

            // Passes the row total, so the empty view appears only when there are zero rows.
            int itemCount = getAdapter() == null ? 0 : getAdapter().getItemCount();
            onFilterComplete(itemCount);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onFilterComplete(int count) {
            // The superclass sets the visibility and the people text first. The group text is set
            // afterwards so that it replaces that text.
            super.onFilterComplete(count);
            if (getEmptyView() != null) {
                getEmptyView().setText(R.string.no_group_found);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            Logger.d("SendToFragment, onOptionsItemSelected(), " + AppUtils.describeMenuItem(item, true));
            return super.onOptionsItemSelected(item);
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return super.onQueryTextChange(newText);
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return super.onQueryTextSubmit(query);
        }
    }

    /**
     * Shows ContactHelper.fetchContacts results as one flat section, without section headers and
     * without fast scroll. It does not group or index by letter.
     */
    public static class RecentFragment extends PeopleFragment {
        private ArrayList<UserDetails> items = new ArrayList<>();

        public static RecentFragment newInstance() {
            return new RecentFragment();
        }

        /**
         * Puts the whole list under the empty key, so the adapter sees one section. For example, 5
         * profiles give section 0 for positions 0 to 4, and positionInSection equals the position.
         */
        public Map<String, ArrayList<UserDetails>> wrapAsSingleSection(final ArrayList<UserDetails> profiles) {
            Map<String, ArrayList<UserDetails>> stringArrayListMap = new LinkedHashMap<String, ArrayList<UserDetails>>();
            stringArrayListMap.put("", profiles);
            return stringArrayListMap;
        }

        @Override
        public void setupViews(View root) {
            super.setupViews(root);
            recyclerView.setFastScrollEnabled(false);
            // The cast holds because setupRecyclerView installs a ParticipantAdapter. The adapter
            // headers it turned on are switched off again here.
            ParticipantAdapter adapter = (ParticipantAdapter) recyclerView.getAdapter();
            adapter.setHeadersEnabled(false);
        }

        @Override
        public void loadDefaultOrg() {
            // The list is cached the same way as in GroupFragment: fetched while empty, reused
            // once filled.
            if (items.isEmpty()) {
                items = ContactHelper.fetchContacts(getAppContext());
            }

            if (getAdapter() != null && items != null) {
                getAdapter().setSections(wrapAsSingleSection(items));
            }

            int itemCount = getAdapter() == null ? 0 : getAdapter().getItemCount();
            onFilterComplete(itemCount);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onFilterComplete(int count) {
            // The superclass sets the visibility and the people text; the record text then
            // replaces that text.
            super.onFilterComplete(count);
            if (getEmptyView() != null) {
                getEmptyView().setText(R.string.no_record_found);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return super.onQueryTextChange(newText);
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return super.onQueryTextSubmit(query);
        }
    }

    /**
     * Searchable participant list, grouped by an org field. onAttach takes the activity as
     * selection listener, and onCreate records orientation and retains the instance. onCreateView
     * builds the views and adapter, and onActivityCreated loads the default org. Subclasses
     * replace loadDefaultOrg, onFilterComplete and setupViews.
     */
    public static class PeopleFragment extends CommonFragment implements
            SearchView.OnQueryTextListener,
            Filter.FilterListener,
            ContactActions.OnContactClickListener {
        private RecyclerView.LayoutManager layoutManager;
        public SearchView searchView;
        public IndexableRecyclerView recyclerView;
        /**
         * Cache of UserDetails.getAll(). It is filled by the first applyOrgFilter that finds it
         * empty and reused for every later org change.
         */
        public ArrayList<UserDetails> participants = new ArrayList<>();
        /**
         * Screen orientation passed to the index bar, first read in onCreate and updated in
         * onConfigurationChanged.
         */
        int currentOrientation;
        /**
         * The hosting activity, set in onAttach. onAttach precedes onCreateView, which hands this
         * listener to the adapter.
         */
        private ParticipantSelectionListener listener;
        private ParticipantAdapter adapter;
        private TextView emptyView, groupByLabel;
        /**
         * Org the list is grouped by. Null means plain grouping, and onQueryTextChange reads it to
         * decide whether the index bar shows.
         */
        private FieldDefinition selectedOrg = null;
        /**
         * Persists the chosen org id and name, and resolves an org name from its id for
         * updateGroupByLabel.
         */
        private SessionManager contactsStore = new SessionManager(App.getInstance().getApplicationContext());

        /**
         * Clears any search text before opening the org picker. A null pick stores an empty org id
         * and regroups the list without an org.
         */
        private View.OnClickListener groupByClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchView != null) {
                    clearSearchText(searchView);
                }

                OrgPicker.show(getActivity(), getFragmentManager(), new OrgPicker.OrgSelectedListener() {
                    @Override
                    public void onOrgSelected(FieldDefinition orgFieldTag) {
                        // Only a real org also has its id and name saved, which lets
                        // updateGroupByLabel later find the name by id.
                        contactsStore.setOrgId(orgFieldTag == null ? "" : orgFieldTag.getId());
                        if (orgFieldTag != null) {
                            contactsStore.saveOrg(orgFieldTag.getId(), orgFieldTag.getName());
                        }

                        updateGroupByLabel(orgFieldTag);
                        applyOrgFilter(orgFieldTag);
                        Logger.d("SendToFragment, onClick(), "
                                + (orgFieldTag == null ? "orgFieldTag object is null" : orgFieldTag.getName()));
                    }
                });
            }
        };

        public static PeopleFragment newInstance() {
            return new PeopleFragment();
        }

        /**
         * Label choice: a null org shows the generic name text; an org with an empty name is
         * looked up by id in contactsStore; otherwise its own name is used.
         */
        private void updateGroupByLabel(FieldDefinition orgTag) {
            String label = orgTag == null ? getResources().getString(R.string.name_text) :
                    TextUtils.isEmpty(orgTag.getName()) ? contactsStore.getOrgNameById(orgTag.getId())
                            : orgTag.getName();
            groupByLabel.setText(label);

            // getView() is null while onCreateView runs, so this step only acts on later calls.
            // From the load in onActivityCreated on, the group-by row shows exactly when the list
            // has rows.
            if (getView() != null) {
                View layout = getView().findViewById(R.id.action_group_by_layout);
                layout.setVisibility(getAdapter().getItemCount() > 0 ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * listener must already be set by onAttach. Registering this fragment as filter listener
         * makes each published filter result call onFilterComplete.
         */
        private void setupRecyclerView(View root) {
            recyclerView = (IndexableRecyclerView) root.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setFastScrollEnabled(true);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ParticipantAdapter(getActivity());
            adapter.setListener(listener);
            adapter.setFilterListener(this);
            adapter.setHeadersEnabled(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setOrientation(currentOrientation);
        }

        @Override
        public void clearSearchText(View searchView) {
            // Looks up the text field inside the given search view by id. Clearing it and hiding
            // the keyboard happen only when that field exists.
            SearchView.SearchAutoComplete sourceView = (SearchView.SearchAutoComplete)
                    searchView.findViewById(R.id.search_src_text);

            if (sourceView != null) {
                sourceView.setText("");
                AppUtils.hideKeyboard(getAppContext(), sourceView.getWindowToken());
                if (searchView instanceof android.widget.SearchView) {
                    ((android.widget.SearchView) searchView).setQuery("", false);
                }
            }
        }

        @Override
        public void onContactClick(View view, int position) {
        }

        @Override
        public void onContactLongClick(View view, int position) {
            // do nothing
        }

        @Override
        public void onContactChecked(View view, int position) {
            // do nothing
        }

        /**
         * With a null org, ContactListBuilder builds plain groups and the index bar stays on. With
         * an org, it groups by that org and the bar is turned off. selectedOrg changes only when
         * an adapter exists.
         */
        public void applyOrgFilter(FieldDefinition org) {
            if (participants.isEmpty()) {
                participants = UserDetails.getAll();
            }

            if (getAdapter() != null && participants != null) {
                selectedOrg = org;
                // setSections also drops the adapter's filter snapshot, so a later search runs
                // over this regrouped data.
                getAdapter().setSections(ContactListBuilder.build(participants, org));
            }

            updateGroupByLabel(org);
            setHeadersEnabled(org == null);

            int itemCount = getAdapter() != null ? getAdapter().getItemCount() : 0;
            onFilterComplete(itemCount);
        }

        /**
         * Toggles only the recycler's index bar. The adapter's per-section header rows are a
         * separate flag, set through ParticipantAdapter.setHeadersEnabled.
         */
        public void setHeadersEnabled(boolean enabled) {
            recyclerView.setIndexBarEnabled(enabled);
        }

        protected ParticipantAdapter getAdapter() {
            return adapter;
        }

        public void setupViews(View root) {
            setupRecyclerView(root);
            emptyView = (TextView) root.findViewById(R.id.emptyElement);

            View layout = root.findViewById(R.id.action_group_by_layout);
            // The group-by row starts visible only when the target fragment is a PeopleFragment.
            // For PeopleFragment's own load path, updateGroupByLabel later switches to the
            // row-count rule.
            layout.setVisibility(getTargetFragment() instanceof PeopleFragment ? View.VISIBLE : View.GONE);

            groupByLabel = (TextView) root.findViewById(R.id.tv_action_group_by);
            groupByLabel.setTypeface(FontUtils.getTypeface(getAppContext()));
            // Theme 4 uses the red secondary color for the label; other themes use the secondary
            // primary color.
            groupByLabel.setTextColor(UserSession.getInstance().getThemeId() == 4 ? getResources().getColor(R.color.color_red_secondary)
                    : getResources().getColor(R.color.color_secondary_primary_300));
            root.findViewById(R.id.action_group_inner_layout).setOnClickListener(groupByClickListener);
        }

        protected TextView getEmptyView() {
            return emptyView;
        }

        public void loadDefaultOrg() {
            // load default OrgFieldTag
            selectedOrg = FieldDefinition.getDefault(getActivity());
            applyOrgFilter(selectedOrg);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The view and adapter already exist here, so the loaded sections have somewhere to
            // go.
            loadDefaultOrg();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            try {
                // A host that is not a ParticipantSelectionListener fails at attach, with its own
                // name in the exception message.
                listener = (ParticipantSelectionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement IDidItemSelectedListener");
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // Keeps the index bar's orientation in step with the new configuration; the view is
            // then redrawn.
            currentOrientation = newConfig.orientation;
            recyclerView.setOrientation(currentOrientation);
            recyclerView.invalidate();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            currentOrientation = getResources().getConfiguration().orientation;
            // The fragment instance survives activity recreation, keeping participants,
            // selectedOrg and its adapter reference, while onCreateView still rebuilds the views.
            setRetainInstance(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.post_or_note_menu, menu);
            // Next and send come from the shared menu resource and are hidden in this list.
            menu.findItem(R.id.menu_next).setVisible(false);
            menu.findItem(R.id.menu_send).setVisible(false);

            searchView = (android.support.v7.widget.SearchView)
                    MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

            if (searchView != null) {
                searchView.setQueryHint(getString(R.string.hint_search));
                tintSearchView(searchView);
                searchView.setOnQueryTextListener(this);

                // Both callbacks only log and return true, which lets the search action view
                // expand and collapse normally.
                MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search),
                        new MenuItemCompat.OnActionExpandListener() {
                            @Override
                            public boolean onMenuItemActionCollapse(MenuItem item) {
                                Logger.d("SendToFragment , onMenuItemActionCollapse(), "
                                        + item.getTitle());

                                return true;
                            }

                            @Override
                            public boolean onMenuItemActionExpand(MenuItem item) {
                                Logger.d("SendToFragment , onMenuItemActionExpand(), "
                                        + item.getTitle());

                                return true;
                            }
                        }
                );
            }

            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.fragment_recycle_view_list, container, false);
            setupViews(root);
            return root;
        }

        @Override
        public void onFilterComplete(int count) {
            // From the load paths the count is a row total. From a filter pass it is the number of
            // sections in the result. The text set here is replaced by subclasses after this call.
            emptyView.setVisibility(count <= 0 ? View.VISIBLE : View.GONE);
            emptyView.setText(R.string.no_people_found);
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (query == null) {
                return false;
            }

            if (adapter == null) {
                return false;
            }

            // Filtering runs asynchronously; the result is applied in publishResults.
            adapter.getFilter().filter(query);
            boolean emptyQuery = TextUtils.isEmpty(query);
            // This is always a PeopleFragment or subclass, so the flag is true exactly when
            // selectedOrg is null. Subclasses never set selectedOrg.
            boolean isOrgIsNull = !(this instanceof PeopleFragment) || selectedOrg == null;

            // Example: typing "jo" with no org hides the index bar; clearing the query with no org
            // shows it again.
            setHeadersEnabled(emptyQuery && isOrgIsNull);

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to SearchView itself.
            return false;
        }

        @Override
        public void onResume() {
            super.onResume();
        }
    }

    /**
     * Serves prebuilt fragments by position. FragmentStatePagerAdapter calls getItem when it needs
     * a fragment instance for a position it does not currently hold.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        int pageCount;

        public TabPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result is POSITION_UNCHANGED, so notifyDataSetChanged on the pager never
            // recreates pages.
            return super.getItemPosition(object);
        }
    }

    /**
     * Flattens an ordered map of section key to user list into one row sequence. There are no
     * separate header rows: the first row of each section shows its header inside the row's own
     * view. The adapter also tracks checkbox states by user id, searches emails through a Filter,
     * and feeds an index bar.
     */
    private static class ParticipantAdapter extends RecyclerView.Adapter implements
            CompoundButton.OnCheckedChangeListener,
            Filterable,
            SectionIndexer.Sections {

        /**
         * Index bar titles. getPositionForSection compares a title with section keys exactly, so
         * only a section keyed by that single lowercase letter or "#" can be jumped to.
         */
        public static String alphabet = "abcdefghijklmnopqrstuvwxyz#";
        /**
         * Guards sections and originalSections between setSections on the UI thread and
         * performFiltering on the filter thread.
         */
        private final Object lock = new Object();
        /**
         * Sections currently shown, in map order. publishResults replaces this reference with the
         * filter's result map.
         */
        Map<String, ArrayList<UserDetails>> sections = null;
        private Context context;
        private ParticipantSelectionListener listener;
        /**
         * Full data one filter pass searches. It is null until the first pass copies sections, and
         * setSections resets it to null so the next pass copies the new data.
         */
        private Map<String, ArrayList<UserDetails>> originalSections = null;
        private boolean headersEnabled;
        private PlaceholderImageLoader imageLoader;
        private Filter filter;
        /**
         * Checkbox state by userId. Because it is keyed by id and not position, it survives
         * filtering and regrouping; an unknown id reads as false.
         */
        private HashMap<String, Boolean> checkedStates = new HashMap<>();
        private Filter.FilterListener filterListener;

        public ParticipantAdapter(Context context) {
            this.context = context;
            sections = new LinkedHashMap<>();
            // initialize image loader
            imageLoader = new PlaceholderImageLoader(context);
        }

        private void notifyListener(UserDetails selectedItem, boolean selected) {
            if (listener != null) {
                listener.onParticipantSelected(selectedItem, selected, 0);
            }
        }

        private boolean isChecked(String participantId) {
            if (checkedStates.get(participantId) != null) {
                return checkedStates.get(participantId);
            }

            return false;
        }

        /**
         * The adapter itself listens on every row's checkbox, so all check changes go through
         * onCheckedChanged.
         */
        public ParticipantViewHolder newItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View view = inflater.inflate(R.layout.multi_choice_participation_list_item, parent, false);
            ParticipantViewHolder viewHolder = new ParticipantViewHolder(view);
            viewHolder.checkBox.setOnCheckedChangeListener(this);
            return viewHolder;
        }

        /**
         * Example: with sections a with 2 users and b with 3, position 3 is section 1, child 1,
         * which is b's second user.
         */
        public Object getItemAt(int position) {
            int section = sectionForPosition(position);
            int child = positionInSection(position);
            return getChild(section, child);
        }

        public Object getChild(int section, int position) {
            ArrayList<String> sectionNames = getSectionNames();
            return sections.get(sectionNames.get(section)).get(position);
        }

        /**
         * Builds a new list of the keys on every call, in map order. All the index math relies on
         * that order staying the same between calls.
         */
        @Override
        public ArrayList<String> getSectionNames() {
            return new ArrayList<String>(sections.keySet());
        }

        public void setFilterListener(Filter.FilterListener filterListener) {
            this.filterListener = filterListener;
        }

        /**
         * Status line: for an active or visible user, username if the nickname is empty and name
         * otherwise; for anyone else, the away label.
         */
        public void bindItem(ParticipantViewHolder holder, int position) {
            UserDetails item = (UserDetails) getItemAt(position);
            String status = ((item.isActive() || item.isVisible()) ?
                    (TextUtils.isEmpty(item.getNickname()) ? item.username : item.name)
                    : AppUtils.getString(R.string.label_away));
            holder.nameView.setText(AppUtils.safeText(item.displayName));
            holder.statusView.setText(AppUtils.safeText(status));

            // The tag is set before setChecked because setChecked on a recycled holder fires
            // onCheckedChanged, which reads the tag. That callback then re-records the current
            // item's stored state, leaving selections unchanged.
            holder.checkBox.setTag(item);
            holder.checkBox.setChecked(isChecked(item.userId));

            if (!TextUtils.isEmpty(AppConfig.themeColor)) {
                AppUtils.tintCheckBox(holder.checkBox, Color.parseColor(AppConfig.themeColor));
            }

            imageLoader.load(item.getProfilePicUrl(), item.displayName, holder.avatarView);
            bindHeader(holder, position, isHeaderPosition(position));
        }

        protected void bindHeader(ParticipantViewHolder holder, int position, boolean header) {
            if (header) {
                holder.headerView.setVisibility(View.VISIBLE);
                int i = sectionForPosition(position);
                String section = getSectionNames().get(i);
                holder.headerView.setText(AppUtils.isEmptyGroup(section) ?
                        context.getResources().getString(R.string.label_others)
                        : PeopleAdapter.getSectionTitle(section));
            } else {
                // The header TextView carries the id R.id.header, so findViewById returns that
                // view itself and this hides it.
                holder.headerView.findViewById(R.id.header).setVisibility(View.GONE);
            }
        }

        public void setListener(ParticipantSelectionListener listener) {
            this.listener = listener;
        }

        /**
         * Copies the entries into the existing map instead of keeping the caller's map. Clearing
         * originalSections makes a later filter search the new data, and the list refreshes after
         * the lock is released.
         */
        public void setSections(Map<String, ArrayList<UserDetails>> sections) {
            synchronized (lock) {
                this.sections.clear();
                this.sections.putAll(sections);
                originalSections = null;
            }
            notifyDataSetChanged();
        }

        public void setHeadersEnabled(boolean enabled) {
            headersEnabled = enabled;
        }

        public int getSectionCount() {
            return getSectionNames().size();
        }

        /**
         * Example: with sizes 2 and 3, position 3 lies in section 1, which starts at 2, so the
         * result is 1.
         */
        protected int positionInSection(int position) {
            return position - sectionStartPosition(sectionForPosition(position));
        }

        /**
         * Adds section sizes until the running total passes position. Trace with sizes 2 and 3 at
         * position 3: totals 2 then 5, s ends at 2, result 1. Empty sections are skipped. position
         * must be below getItemCount, or the loop reaches s equal to the section count and
         * sectionSize throws.
         */
        protected int sectionForPosition(int position) {
            int i, s = 0;
            for (i = 0; i <= position && s <= getSectionCount(); i += sectionSize(s++)) {
            }
            return s - 1;
        }

        @Override
        public Object[] getSectionTitles() {
            // Returns 27 one-character strings, "a" to "z" followed by "#".
            String[] alpha = new String[alphabet.length()];
            for (int i = 0; i < alphabet.length(); i++) {
                alpha[i] = "" + alphabet.charAt(i);
            }

            return alpha;
        }

        /**
         * An index past the end throws IndexOutOfBoundsException instead of returning false; the
         * result is false only when that key is null.
         */
        public boolean hasSection(int position) {
            ArrayList<String> sections = getSectionNames();
            return sections.get(position) != null;
        }

        /**
         * Example: title index 2 is "c". With keys "a" (4 users) and "c", the result is 4; a
         * letter with no section gives 0. section must be below 27, or charAt throws.
         */
        @Override
        public int getPositionForSection(int section) {
            String ch = String.valueOf(alphabet.charAt(section));
            ArrayList<String> sections = getSectionNames();
            int sectionIndex = sections.indexOf(ch);

            if (sectionIndex != -1) {
                return sectionStartPosition(sectionIndex);
            }

            return 0;
        }

        /**
         * Sums the sizes of the sections before the given one, stopping at the section count.
         * Passing the count therefore gives the total row count.
         */
        protected int sectionStartPosition(int section) {
            int i = 0;
            for (int s = 0; s < Math.min(sections.size(), section); s++) {
                i += sectionSize(s);
            }
            return i;
        }

        public int sectionSize(int section) {
            String key = getSectionNames().get(section);
            return sections.get(key).size();
        }

        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new ParticipantFilter();

            return filter;
        }

        /**
         * Filter runs performFiltering on its worker thread and publishResults on the UI thread,
         * which is why the map handoff goes through lock.
         */
        private class ParticipantFilter extends Filter {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                FilterResults results = new Filter.FilterResults();

                // Save the original items. This must always be the complete list; the pass keeps
                // its own reference, as setSections may drop the field meanwhile.
                Map<String, ArrayList<UserDetails>> snapshot;
                synchronized (lock) {
                    if (originalSections == null) {
                        originalSections = new LinkedHashMap<>(sections);
                    }
                    snapshot = originalSections;
                }

                // An empty query restores every section from the snapshot, including any empty
                // ones.
                if ((constraint == null) || constraint.length() == 0) {
                    synchronized (lock) {
                        Map<String, ArrayList<UserDetails>> map = new
                                LinkedHashMap<>(snapshot);
                        results.values = map;
                        results.count = map.size();
                    }
                } else {
                    // Matching lowercases both query and email, so it ignores case. Users without
                    // an email never match.
                    String query = constraint.toString().toLowerCase();
                    Map<String, ArrayList<UserDetails>> values = snapshot;

                    int count = values.size();
                    LinkedHashMap<String, ArrayList<UserDetails>> filtered = new
                            LinkedHashMap<>(count);

                    for (Map.Entry<String, ArrayList<UserDetails>> entry : values.entrySet()) {

                        ArrayList<UserDetails> value = values.get(entry.getKey());
                        for (UserDetails u : value) {
                            if (!TextUtils.isEmpty(u.getEmail()) && u.getEmail().toLowerCase().contains(query)) {
                                // Matches keep their section key and map order, and sections with
                                // no matches are left out.
                                if (filtered.containsKey(entry.getKey())) {
                                    filtered.get(entry.getKey()).add(u);
                                } else {
                                    ArrayList<UserDetails> participants = new ArrayList<>();
                                    participants.add(u);
                                    filtered.put(entry.getKey(), participants);
                                }
                            }
                        }
                    }

                    results.values = filtered;
                    // The count is the number of non-empty result sections, not users.
                    // onFilterComplete treats zero as nothing found.
                    results.count = filtered.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // filterListener must be set before any filter runs; setupRecyclerView does this.
                sections = (LinkedHashMap<String, ArrayList<UserDetails>>) results.values;
                filterListener.onFilterComplete(results.count);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            // Example: sections of 2 and 3 users give 5 rows.
            return sectionStartPosition(getSectionCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * True only for the first row of its section, and only while headers are enabled on the
         * adapter.
         */
        protected boolean isHeaderPosition(int position) {
            if (!headersEnabled) {
                return false;
            }

            int section = sectionForPosition(position);
            if (!hasSection(section)) {
                return false;
            }
            return sectionStartPosition(section) == position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ParticipantViewHolder) holder, position);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Fires for taps on the row or checkbox and for setChecked during binding. Either way,
            // the state is stored and the activity is told.
            Logger.d("SendToFragment, onCheckedChanged(), " + isChecked);
            checkedStates.put(((UserDetails) buttonView.getTag()).userId, isChecked);
            notifyListener((UserDetails) buttonView.getTag(), isChecked);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newItemHolder(parent, viewType);
        }

        public class ParticipantViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView statusView;
            private TextView headerView;
            private ImageView avatarView;
            private AppCompatCheckBox checkBox;

            public ParticipantViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.profile_name_text_view);
                statusView = (TextView) view.findViewById(R.id.profile_status_text_view);
                headerView = (TextView) view.findViewById(R.id.header);
                avatarView = (ImageView) view.findViewById(R.id.profile_pic_img_view);
                checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row toggles the checkbox, which runs
                        // onCheckedChanged just like a direct tap.
                        checkBox.toggle();
                    }
                });
            }
        }
    }
}
