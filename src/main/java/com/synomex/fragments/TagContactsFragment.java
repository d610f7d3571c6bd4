/*
 * Lists the people who carry one tag, given as extra_tag_id, in a recycler view with search
 * filtering. onCreateView reads the tag, finds the views, builds the adapter and loads the
 * contacts in that order, each step relying on the one before. Filtering reports back through
 * onFilterComplete, which refreshes the empty messages. Tapping a person opens a conversation and
 * closes the host, or opens the user's own profile.
 */
package com.synomex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.adapters.TagContactsAdapter;
import com.synomex.core.UserDetails;
import com.synomex.core.UserSession;
import com.synomex.listeners.recycler.OnContactClickListener;
import com.synomex.utils.AppUtils;
import com.synomex.widgets.IndexableRecyclerView;
import com.pakguardresident.R;

import java.util.ArrayList;

public class TagContactsFragment extends CommonFragment implements SearchView.OnQueryTextListener, OnContactClickListener, Filter.FilterListener {

	public static final String TAG = ContactListFragment.class.getSimpleName();
	
	private ArrayList<UserDetails> contacts;
	private IndexableRecyclerView recyclerView;
	private TextView emptyElementView, emptyTextView;
	private TagContactsAdapter adapter;
	private SearchView searchView;
	
	private String tagId;
	
	/**
	 * Only attaches the bundle; the caller must add the fragment itself.
	 */
	public static final CommonFragment newInstance(final Context context, final Bundle bundle) {
		CommonFragment fragment = new TagContactsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	private void readArguments() {
		if (getArguments() == null) {
			return;
		}
		Bundle bundle = getArguments();
		// tagId stays null when the arguments or the key are missing, and that null is passed on
		// to UserDetails.getByTag.
		tagId = bundle.containsKey("extra_tag_id") ? bundle.getString("extra_tag_id") : null;
	}
	
	/**
	 * Both messages are hidden first, so the views must already be bound. An empty tag shows
	 * no_people_found in the text view, and contacts whose filter matched none show
	 * no_member_available. Otherwise neither message shows.
	 */
	private void updateEmptyState() {
		emptyElementView.setVisibility(View.GONE);
		emptyTextView.setVisibility(View.GONE);
		
		if (recyclerView == null) {
			return;
		}
		if (adapter == null) {
			return;
		}
		if (contacts == null || contacts.isEmpty()) {
			emptyElementView.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.VISIBLE);
			emptyTextView.setText(R.string.no_people_found);
		} else if (adapter.hasNoResults()) {
			emptyTextView.setVisibility(View.GONE);
			emptyElementView.setVisibility(View.VISIBLE);
			emptyElementView.setText(R.string.no_member_available);
		}
	}
	
	private void loadContacts() {
		contacts = UserDetails.getByTag(tagId);
		// The adapter must already exist, so setupRecyclerView has to run first. The list is built
		// by ContactListBuilder with null as the second argument.
		adapter.setItems(ContactListBuilder.build(contacts, null));
		updateEmptyState();
	}
	
	public void setupRecyclerView() {
		recyclerView.setHasFixedSize(true);
		recyclerView.setFastScrollEnabled(false);
		// orientation is a CommonFragment field; fast scroll stays off for this list.
		recyclerView.setOrientation(orientation);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new TagContactsAdapter(getActivity());
		if (adapter == null) {
			return;
		}
		recyclerView.setAdapter(adapter);
		adapter.setFilterListener(this);
		adapter.setClickEnabled(true);
		adapter.setOnContactClickListener(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(final View view, int position) {
		UserDetails userInfo = (UserDetails) adapter.getItem(position);
		if (userInfo == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_user_details", userInfo);
		// Tapping yourself opens your own profile instead of a conversation
		if (UserSession.getInstance().getUserId().equals(userInfo.getUserId())) {
			UserProfileActivity.start(getActivity(), null);
			return;
		}
		// Opening a conversation also finishes the host activity, whereas the own-profile case
		// leaves it open.
		UserCommunicationActivity.start(getActivity(), bundle);
		getActivity().finish();
	}
	
	public void bindViews(final View view) {
		emptyElementView = (TextView) view.findViewById(R.id.emptyElement);
		recyclerView = (IndexableRecyclerView) view.findViewById(R.id.lst_view);
		emptyTextView = (TextView) view.findViewById(R.id.txtEmpty);
	}

	@Override
	public void onItemLongClick(final View view, int position) {
		
	}
	
	@Override
	public void onItemActionClick(final View view, int position) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.select_contact_menu, menu);
		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		AppUtils.styleSearchView(searchView);
		searchView.setQueryHint(getString(R.string.hint_search));
		// tintSearchView comes from CommonFragment; typed queries go to onQueryTextChange.
		tintSearchView(searchView);
		searchView.setOnQueryTextListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.field_tags_layout_rv, container, false);
		// Order matters: readArguments supplies tagId, setupRecyclerView and updateEmptyState need
		// the bound views, and loadContacts needs the adapter.
		readArguments();
		bindViews(view);
		setupRecyclerView();
		loadContacts();
		return view;
	}
	
	@Override
	public void onFilterComplete(int count) {
		updateEmptyState();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (newText == null || adapter == null) {
			return false;
		}
		// The result arrives in onFilterComplete, which refreshes the empty messages.
		adapter.getFilter().filter(newText);
		return true;
	}
	
	@Override
	public boolean onQueryTextSubmit(final String query) {
		// Returning false leaves the submit to SearchView's default handling.
		return false;
	}
		
}
