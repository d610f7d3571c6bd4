/*
 * Hosts a MapFragment in a full-screen container for one MapData item. start() keeps the MapData
 * both in the static mapData field and as a parcelable extra, then opens this screen for a result.
 * onCreate adds the fragment only on first creation.
 */
package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.synomex.core.MapData;
import com.synomex.fragments.MapFragment;
import com.pakguardresident.R;

public class NewMapActivity extends BaseActivity {

    /**
     * Set by start() and shared by every instance until start() runs again.
     */
    public static MapData mapData;
    Bundle fragmentArgs = new Bundle();


    public static void start(Activity from, MapData mapData) {

        Intent intent = new Intent(from, NewMapActivity.class);

        Bundle arguments = new Bundle();
        NewMapActivity.mapData = mapData;
        arguments.putParcelable("mapData",mapData);

        intent.putExtras(arguments);

        // Request code 2300 marks this screen's result in the caller's onActivityResult.
        from.startActivityForResult(intent, 2300);
    }


    /**
     * Uses add rather than replace, so each call stacks another fragment in containerFragment.
     */
    protected void showFragment(Fragment fragment)
    {
        FragmentManager manager;
        FragmentTransaction transaction;
        manager = getSupportFragmentManager();

        transaction = manager.beginTransaction();
        transaction.add(R.id.containerFragment, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newmap);

        MapFragment fragment = new MapFragment();
        fragment.setArguments(fragmentArgs);
        // A recreated screen gets its map back from the saved state.
        if (savedInstanceState == null) showFragment(fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
