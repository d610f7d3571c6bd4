/*
 * Opens the group creation screen prefilled with an existing group's members and name. The group
 * is found from the key in the launching intent, and with no extras the screen closes at once. The
 * fragment is created only on first creation, and the theme is reapplied to the toolbar on each
 * resume.
 */
package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.synomex.fragments.CreateGroupFragment;
import com.synomex.core.ContactStore;
import com.synomex.utils.ThemeUtils;
import com.pakguardresident.R;

public class CloneGroupActivity extends HostActivity {


    public Toolbar toolbar;

    /**
     * The group is identified by a key passed in the "extra_group_unikey" extra. onCreate resolves
     * it through ContactStore.findById.
     */
    public static void start(Activity activity, String groupKey) {
        Intent intent = new Intent(activity, CloneGroupActivity.class);
        intent.putExtra("extra_group_unikey", groupKey);
        activity.startActivity(intent);
    }


    public void setToolbarTitle(int title) {
        toolbar.setTitle(title);
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        delegate.setSupportActionBar(toolbar);
        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.styleToolbar(toolbar, userSession, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b == null) {
            // finish alone does not end onCreate, so the return is what skips the group lookup and
            // layout setup.
            finish();
            return;
        }

        ContactStore contactStore = ContactStore.findById(b.getString("extra_group_unikey"));
        setContentView(R.layout.container_layout);
        setupToolbar();
        // Skipped on recreation, when the fragment comes back from saved state.
        if (savedInstanceState == null)
            CreateGroupFragment.newInstanceWithMembers(this, contactStore.getMembers(), contactStore.name, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.applyTheme(this, toolbar, userSession);
    }
}
