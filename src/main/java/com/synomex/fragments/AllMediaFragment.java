/*
 * Shows the all-media screen, a fragment with a grid layout. Once attached, it turns on the host's
 * Up arrow and sets the toolbar title. On Up it pops itself off the back stack and turns the arrow
 * off again.
 */
package com.synomex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.synomex.HostActivity;
import com.synomex.utils.FragmentLauncher;
import com.pakguardresident.R;

public class AllMediaFragment extends BaseFragment {

	public static final String TAG = "AllMediaFragment";
	
	/**
	 * The new fragment is passed to FragmentLauncher.launch under TAG for R.id.container, with
	 * true as the last argument, before it is returned.
	 */
	public static AllMediaFragment newInstance(final Context context) {
		AllMediaFragment fragment = new AllMediaFragment();
		FragmentLauncher.launch(TAG, R.id.container, fragment, context, true);
		return fragment;
	}
	
	private void initViews(final View view) {
		GridView mediaView = (GridView) view.findViewById(R.id.media_grid_view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		((HostActivity) getActivity()).delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((HostActivity) getActivity()).delegate.getSupportActionBar().setTitle(R.string.all_media);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retaining the instance keeps this fragment object across configuration changes.
		// setHasOptionsMenu is what lets onOptionsItemSelected receive the Up item.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.all_media_layout, container, false);
		initViews(view);
		return view;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the Up arrow enabled in onActivityCreated; any other item goes to
		// the superclass.
		if (item.getItemId() == android.R.id.home) {
			getActivity().getFragmentManager().popBackStack();
			((HostActivity) getActivity()).delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
