package com.synomex;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.synomex.fragments.ContactInfoFragment;
import com.pakguardresident.R;

/**
 * Contact info screen: shows ContactInfoFragment for the UserDetails given in the
 * "extra_user_details" extra. UserProfileActivity is the same screen with another fragment.
 */
public class ViewContactActivity extends HostActivity {

    public void setToolbarTitle(String title) {
        delegate.getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.container_layout);
        delegate.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    protected void addFragment() {
        ContactInfoFragment.newInstance(this, getIntent().getExtras(), false);
    }
}
