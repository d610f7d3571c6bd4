/*
 * Hosts the authentication screen. It inflates its layout through the delegate, installs a toolbar
 * with no Up button, and adds the authentication fragment to the container. updateTitle lets other
 * code change the toolbar title once onCreate has run.
 */
package com.synomex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.synomex.fragments.AuthenticationFragment;
import com.synomex.utils.Logger;
import com.pakguardresident.R;

public class AuthenticationActivity extends HostActivity {


    private Toolbar toolbar;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        delegate.setSupportActionBar(toolbar);
        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void updateTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.activity_authentication);
        setupToolbar();
        // The fragment is added only on first creation. A recreated activity gets it back from
        // saved state, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new AuthenticationFragment(), AuthenticationFragment.TAG)
                    .commit();
        }

        setAuthenticationScreen(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.d("onNewIntent");

    }

}
