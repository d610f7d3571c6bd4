/*
 * Lists contacts for starting a new chat, grouped under letter sections with an index, below a
 * header of rows for a new group or public group. Tapping a person opens a conversation or the
 * user's own profile; during initial setup it restarts into MainActivity with the chosen target.
 * Flags read from the arguments in onCreate drive both the header and the tap handler. The list is
 * rebuilt from local stores after the activity is created, and again on each ACTION_LOAD_USER
 * broadcast while resumed. The search view filters the adapter and hides the header and index
 * during a query.
 */
package com.synomex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synomex.CommonActivity;
import com.synomex.HostActivity;
import com.synomex.MainActivity;
import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.adapters.PeopleAdapter;
import com.synomex.core.ContactStore;
import com.synomex.core.UserDetails;
import com.synomex.core.UserSession;
import com.synomex.core.featureflags.CreationPermissions;
import com.synomex.utils.AppUtils;
import com.synomex.utils.FragmentLauncher;
import com.synomex.utils.Logger;
import com.synomex.widgets.IndexableListView;
import com.pakguardresident.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class NewMessageFragment extends BaseFragment implements SearchView.OnQueryTextListener, View.OnClickListener, Filter.FilterListener {
	
	public static final String TAG = "NewMessageFragment";

	private IndexableListView listView;
	private SearchView searchView;
	private LinearLayout headerView;
	private TextView emptyView;
	private PeopleAdapter adapter;
	/**
	 * Header rows built in createHeader; each sends its click to onClick.
	 */
	private RelativeLayout groupLayout,
						   broadcastLayout,
						   postLayout,
						   noteLayout;
	
	/**
	 * Set from the arguments in onCreate. initialSetup changes where a tapped person leads, and
	 * isGroupWith and isPublicGroup decide which header rows can show.
	 */
	private boolean initialSetup,
					isGroupWith, 
					isPublicGroup;
	
	public static NewMessageFragment newInstance(final Context context, final boolean addToBackStack, final Bundle bundle) {
		NewMessageFragment fragment = new NewMessageFragment();
		// Arguments are attached before the launch so that onCreate can read them.
		fragment.setArguments(bundle);
		FragmentLauncher.launch(TAG, R.id.container, fragment, context, addToBackStack);
		return fragment;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserDetails userDetails = (UserDetails) parent.getAdapter().getItem(position);
			Logger.d(TAG + ", onItemClick(), " + (userDetails == null ? "userInfo object is null" : ""));
			if (userDetails != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("extra_user_details", userDetails);
				UserSession userSession = UserSession.getInstance();
				// Picking yourself opens your own profile instead of a conversation, whatever the
				// mode.
				if (userSession.getUserId().equals(userDetails.getUserId())) {
					UserProfileActivity.start(getActivity(), null);
					return;
				}
				// During initial setup, the setup time is saved, this activity is finished and
				// MainActivity is started with the chosen id as targetId. Otherwise the
				// conversation opens and onBackPressed is sent to the host.
				if (initialSetup) {
					userSession.setSetupTime(FragmentLauncher.getCurrentTime());
					getActivity().finish();
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra("targetId", userDetails.getUserId());
					getActivity().startActivity(intent);
				} else {
					UserCommunicationActivity.start(getActivity(), bundle);
					getActivity().onBackPressed();
				}
			}
		}
	};
	
	// Keeps the parent from intercepting touches while the list is being scrolled
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only DOWN and UP change the flag; every event is still passed to the list itself and
            // reported as handled.
            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                view.getParent().requestDisallowInterceptTouchEvent(true);
	                break;
	            case MotionEvent.ACTION_UP:
	                view.getParent().requestDisallowInterceptTouchEvent(false);
	                break;
	            }
	            view.onTouchEvent(event);
            return true;
        }
	};
	
	// Groups people by the lower-cased first letter of their name, "#" for anything else
	private TreeMap<String, ArrayList<UserDetails>> groupByLetter(final ArrayList<UserDetails> peopleList) {
		// Insertion order is kept while filling, and sorting happens at the end. With hiding
		// enabled, a hidden person is skipped before any bucket is made, so a letter appears only
		// if a visible person has it. For example, names "alice", "9lives" and an empty name give
		// the keys a and #, with two people under #.
		Map<String, ArrayList<UserDetails>> peopleByLetterUnsorted = new LinkedHashMap<String, ArrayList<UserDetails>>();

		ArrayList<UserDetails> bucket = null;
		
		String letter;
		for (UserDetails people : peopleList) {
			// Lower-casing uses the default locale and applies to the first char only.
			letter =  AppUtils.isNullOrEmpty(people.displayName) ? "" : String.valueOf(people.displayName.charAt(0)).toLowerCase();
			if (TextUtils.isEmpty(letter) || !Character.isLetter(letter.charAt(0))) {
				letter = "#";
			}
			if (AppUtils.isHidingEnabled()) {
				if (peopleByLetterUnsorted.containsKey(letter)) {
					if (!people.hidden) {
						bucket = peopleByLetterUnsorted.get(letter);
						bucket.add(people);
						continue;
					} else {
						continue;
					}
				} else {
					if (!people.hidden) {
						bucket = new ArrayList<UserDetails>();
					} else {
						continue;
					}
				}
			} else {
				if (peopleByLetterUnsorted.containsKey(letter)) {
					bucket = peopleByLetterUnsorted.get(letter);
					bucket.add(people);
					continue;
				} else {
					bucket = new ArrayList<UserDetails>();
				}
			}
			// Reached only for a letter not yet in the map; people under known letters are
			// appended above and skip ahead.
			bucket.add(people);
			peopleByLetterUnsorted.put(letter, bucket);
		}
		
		// The final section order comes from ContactListBuilder.LETTER_COMPARATOR, not from plain
		// string order.
		TreeMap<String, ArrayList<UserDetails>> peopleByLetterSorted = new TreeMap<>(ContactListBuilder.LETTER_COMPARATOR);
		peopleByLetterSorted.putAll(peopleByLetterUnsorted);
		return peopleByLetterSorted;
	}
	
	/**
	 * Both callbacks only log and return true, so the search item expands and collapses as normal.
	 */
	private void setupSearchExpand(Menu menu) {
		MenuItemCompat.setOnActionExpandListener(menu.findItem(com.pakguardresident.R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
		    @Override
		    public boolean onMenuItemActionCollapse(MenuItem item) {
		        Logger.d(TAG + ",onMenuItemActionCollapse(), " + item.getTitle());
		        return true;
		    }

		    @Override
		    public boolean onMenuItemActionExpand(MenuItem item) {
		        Logger.d(TAG + ",onMenuItemActionExpand(), " + item.getTitle());
		        return true;
		    }
		});
	}
	
	/**
	 * Opens the editor with the given type (1 for a post, 2 for a note, from onClick), then
	 * leaves. A CommonActivity host is finished, and any other host pops its back stack.
	 */
	private void closeWithMessage(int type) {
		AppUtils.startEditor(getActivity(), null, type);
		if (getActivity() instanceof CommonActivity) {
			getActivity().finish();
		} else {
			getActivity().getFragmentManager().popBackStack();
		}
	}
	
	private void initViews(final View view) {
		listView = (IndexableListView) view.findViewById(com.pakguardresident.R.id.peopleList);
		listView.setOnTouchListener(touchListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setFastScrollEnabled(true);
		emptyView = (TextView) view.findViewById(com.pakguardresident.R.id.emptyElement);
	}
	
	/**
	 * Called with true when the query is empty. Plain TextView children are always hidden. Other
	 * rows show only when visible and isGroupWith; the group row also needs canCreateGroup, and
	 * the broadcast row canCreateBroadcast and a group that is not public, as in createHeader.
	 */
	private void setHeaderVisibility(final boolean isVisible) {
		if (headerView == null) {
			return;
		}
		for (int i = 0; i < headerView.getChildCount(); i ++) {
			if (headerView.getChildAt(i) instanceof TextView) {
				headerView.getChildAt(i).setVisibility(View.GONE);
			} else {
				headerView.getChildAt(i).setVisibility(isVisible && isGroupWith ? View.VISIBLE : View.GONE);
			}
			// This switch runs after the general rule, so its result wins for the group and
			// broadcast rows. The post and note rows follow the general rule, so they can appear
			// once a query is cleared, even though createHeader hides them.
			switch (headerView.getChildAt(i).getId()) {
			case com.pakguardresident.R.id.new_group_layout:
				headerView.getChildAt(i).setVisibility(CreationPermissions.canCreateGroup() && isVisible && isGroupWith ? View.VISIBLE : View.GONE);
				break;
			case com.pakguardresident.R.id.new_broadcast_layout:
				headerView.getChildAt(i).setVisibility(CreationPermissions.canCreateBroadcast() && isVisible && isGroupWith && !isPublicGroup ? View.VISIBLE : View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Only attaches emptyView; the list itself shows it when the adapter has no rows.
	 */
	private void updateEmptyView() {
		if (emptyView == null) {
			return;
		}
		if (listView != null) {
			listView.setEmptyView(emptyView);
		}
	}
	
	private void loadContacts() {
		// Merges app users with the stored groups and builds a new adapter on every call, including
		// each ACTION_LOAD_USER broadcast.
		ArrayList<UserDetails> contacts = UserDetails.getAll();
		contacts.addAll(ContactStore.getContacts(getActivity()));
		if (contacts == null) {
			return;
		}
		// A fresh adapter replaces any earlier one on each call. The filter listener is set before
		// the items, so filtering reports back to onFilterComplete.
		adapter = new PeopleAdapter(getActivity());
		adapter.setFilterListener(this);
		listView.setAdapter(adapter);
		adapter.setItems(groupByLetter(contacts));
	}
	
	/**
	 * The header is inflated without a parent and added to the list; the post and note rows start
	 * hidden here.
	 */
	private void createHeader() {
		headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(com.pakguardresident.R.layout.new_message_header_view, null);
		groupLayout = (RelativeLayout) headerView.findViewById(com.pakguardresident.R.id.new_group_layout);
		broadcastLayout = (RelativeLayout) headerView.findViewById(com.pakguardresident.R.id.new_broadcast_layout);
		postLayout = (RelativeLayout) headerView.findViewById(com.pakguardresident.R.id.new_post_layout);
		noteLayout = (RelativeLayout) headerView.findViewById(com.pakguardresident.R.id.new_note_layout);
		
		groupLayout.setOnClickListener(this);
		broadcastLayout.setOnClickListener(this);
		postLayout.setOnClickListener(this);
		noteLayout.setOnClickListener(this);
		
		groupLayout.setVisibility(CreationPermissions.canCreateGroup() && isGroupWith ? View.VISIBLE : View.GONE);
		broadcastLayout.setVisibility(CreationPermissions.canCreateBroadcast() && isGroupWith && !isPublicGroup ? View.VISIBLE : View.GONE);
		postLayout.setVisibility(View.GONE);
		noteLayout.setVisibility(View.GONE);
		
		listView.addHeaderView(headerView);
	}
	
	public void updateTitle() {
		// The host must be a CommonActivity; the label is upper-cased before it is used as the
		// title.
		CommonActivity commonActivity = (CommonActivity) getActivity();
		commonActivity.setTitle(getResources().getString(com.pakguardresident.R.string.label_new_chat).toUpperCase());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateTitle();
		// The header goes in before loadContacts sets the adapter, because older ListView versions
		// reject addHeaderView after setAdapter.
		createHeader();
		loadContacts();
	}
	
	@Override
	public void onClick(View v) {
		String label = "";
		// label only feeds the log line. The group row and the public-group row both open
		// CreateGroupFragment, differing only in the first flag.
		switch (v.getId()) {
		case com.pakguardresident.R.id.new_group_layout:
			CreateGroupFragment.newInstance(getActivity(), false, true);
			label = "New group";
			break;
		case com.pakguardresident.R.id.new_post_layout:
			closeWithMessage(1);
			label = "New post";
			break;
		case com.pakguardresident.R.id.new_broadcast_layout:
			CreateGroupFragment.newInstance(getActivity(), true, true);
			label = "New public group";
			break;
		case com.pakguardresident.R.id.new_note_layout:
			closeWithMessage(2);
			label = "New note";
			break;
		}
		
		Logger.d(TAG + ",onClick(), " + label);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retaining the instance keeps the flags below across configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		if (getArguments() == null) {
			return;
		}
		// Without its key, initialSetup keeps its current value, while the two group flags reset
		// to false.
		initialSetup = getArguments().containsKey("extra_initial_setup") ? getArguments().getBoolean("extra_initial_setup") : initialSetup;
		isGroupWith = getArguments().containsKey("extra_is_group_with") ? getArguments().getBoolean("extra_is_group_with") : false;
		isPublicGroup = getArguments().containsKey("extra_is_public_group") ? getArguments().getBoolean("extra_is_public_group") : false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is inflated with the HostActivity's own inflater, so the host must be a
		// HostActivity. The group-by item from that menu is hidden.
		super.onCreateOptionsMenu(menu, inflater);
		
		((HostActivity) getActivity()).activity.getMenuInflater().inflate(com.pakguardresident.R.menu.select_contact_menu, menu);
		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(com.pakguardresident.R.id.action_search));
		searchView.setQueryHint(getString(com.pakguardresident.R.string.hint_search_contact));
		searchView.setOnQueryTextListener(this);
		AppUtils.styleSearchView(searchView);
		setupSearchView(searchView);
		setupSearchExpand(menu);
		menu.findItem(com.pakguardresident.R.id.action_group_by).setVisible(false);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.pakguardresident.R.layout.new_message_layout, container, false);
		initViews(view);
		return view;
	}
	
	@Override
	public void onFilterComplete(final int count) {
		updateEmptyView();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.d(TAG + ",onOptionsItemSelected(), " + AppUtils.describeMenuItem(item, true));
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so broadcasts reload contacts only while the
		// fragment is resumed.
		getActivity().unregisterReceiver(loadUserReceiver);
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Until loadContacts has built an adapter, the query is ignored and false is returned.
		if (newText == null || adapter == null) {
			return false;
		}
		// An empty query shows the header and the letter index; any text hides both while the
		// adapter filters.
		setHeaderVisibility(TextUtils.isEmpty(newText));
		listView.setIndexEnabled(TextUtils.isEmpty(newText));
		adapter.getFilter().filter(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The action is the package name followed by .ACTION_LOAD_USER.
		getActivity().registerReceiver(loadUserReceiver, new IntentFilter(getActivity().getPackageName() + ".ACTION_LOAD_USER"));
		((HostActivity) getActivity()).refreshOptionsMenu();
	}
	
	public BroadcastReceiver loadUserReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			loadContacts();
		}
	};
	
}
