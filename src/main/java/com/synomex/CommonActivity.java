/*
 * Hosts one of several screens, chosen by an integer in the fragmentID extra, inside a shared
 * container with a themed toolbar. start passes only the id; startWithArgs also copies a bundle
 * into the intent, which cases 9 and 14 hand on. onCreate reads the id, builds the toolbar and
 * then calls showFragment. Its switch either adds a fragment directly through addFragment or calls
 * a fragment's newInstance with this activity. Fragments can change the toolbar title with
 * setTitle or setTitleRes and ask for the menu to be rebuilt through refreshOptionsMenu.
 */
package com.synomex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.synomex.fragments.AddIntegrationFragment;
import com.synomex.fragments.ContactListBuilder;
import com.synomex.fragments.ExtrasFragment;
import com.synomex.fragments.FavoriteListFragment;
import com.synomex.fragments.FileListFragment;
import com.synomex.fragments.CreateGroupFragment;
import com.synomex.fragments.NewMessageFragment;
import com.synomex.fragments.SelectContactFragment;
import com.synomex.fragments.ShowListFragment;
import com.synomex.fragments.SpamListFragment;
import com.pakguardresident.R;

public class CommonActivity extends HostActivity {


    public static final String TAG = "CommonActivity";
    /**
     * -1 until onCreate reads the extra, and it stays -1 when the extra is absent.
     */
    private int fragmentId = -1;
    public Toolbar toolbar;

    public static void start(Activity activity, int id) {
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("fragmentID", id);
        activity.startActivity(intent);
    }

    /**
     * The args are merged into the same extras as fragmentID, so a fragmentID key inside args
     * would replace the id passed here.
     */
    public static void startWithArgs(Activity activity, int id, Bundle args) {
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("fragmentID", id);
        intent.putExtras(args);
        activity.startActivity(intent);
    }

    private void addFragment(Fragment f) {
        // Adds to the container with no tag and no back stack entry.
        getFragmentManager().beginTransaction().add(R.id.container, f).commit();
    }

    private void showFragment() {

        // An id of -1 or 0 finishes the screen, and neither matches a case, so no fragment is
        // added. Ids not listed below add nothing but leave the screen open.
        if (fragmentId == -1 || fragmentId == 0) finish();

        switch (fragmentId) {
            case 2:
                CreateGroupFragment.newInstance(this, false, false);
                break;
            case 3:
                CreateGroupFragment.newInstance(this, true, false);
                break;
            case 4:
                ShowListFragment.newInstance(this, 1, false);
                break;
            case 5:
                ShowListFragment.newInstance(this, 2, false);
                break;
            case 6:
                addFragment(new ContactListBuilder());
                break;
            case 7:
                SpamListFragment.newInstance(this, false);
                break;
            case 8:
                FileListFragment.newInstance(this, false);
                break;
            case 9:
                NewMessageFragment.newInstance(this, false, getIntent().getExtras());
                break;
            case 10:
                addFragment(AddIntegrationFragment.getInstance());
                break;
            case 11:
                AddIntegrationFragment.newInstance(this, false);
                break;
            case 12:
                FavoriteListFragment.newInstance(this, false);
                break;
            case 13:
                SelectContactFragment.newInstance(this, false);
                break;
            case 14:
                Fragment fragment = ExtrasFragment.newInstance();
                // The fragment receives the whole intent extras as its arguments, fragmentID
                // included.
                fragment.setArguments(getIntent().getExtras());
                addFragment(fragment);
                break;
        }
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setTitleRes(int title) {
        toolbar.setTitle(title);
    }

    @Override
    public void refreshOptionsMenu() {
        delegate.getSupportActionBar().invalidateOptionsMenu();
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(com.pakguardresident.R.id.toolbar);
        delegate.setSupportActionBar(toolbar);
        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        com.synomex.utils.ThemeUtils.styleToolbar(toolbar, userSession, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.setContentView(com.pakguardresident.R.layout.container_layout);
        Bundle b = getIntent().getExtras();
        // With no extras there is no id, so the screen closes before the toolbar is set up.
        if (b == null) {
            finish();
            return;
        }
        fragmentId = b.containsKey("fragmentID") ? b.getInt("fragmentID") : fragmentId;
        setupToolbar();
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) showFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Rebuilds the options menu each time the screen returns, before the theme is reapplied.
        invalidateOptionsMenu();
        super.onResume();

        com.synomex.utils.ThemeUtils.applyTheme(this, toolbar, userSession);

    }
}
