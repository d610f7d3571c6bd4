package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.synomex.fragments.ProfilePhotoFragment;
import com.synomex.model.ContactRepository;
import com.pakguardresident.R;

/**
 * The signed-in user's own profile: their photo in ProfilePhotoFragment.
 */
public class UserProfileActivity extends HostActivity {

    public static void start(Activity activity, Bundle extras) {
        activity.startActivity(new Intent(activity, UserProfileActivity.class));
    }

    public void setToolbarTitle(String title) {
        delegate.getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.container_layout);
        delegate.setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            String userId = userSession.getUserId();
            ProfilePhotoFragment.newInstance(this, ContactRepository.getPhotoPath(this, userId), userId,
                    null, userSession.getPhotoKey(), null, false, false, null);
        }
    }

    @Override
    public void onBackPressed() {
        // The photo is the whole screen, so back leaves it instead of popping the fragment.
        finish();
    }
}
