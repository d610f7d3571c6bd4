package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.synomex.fragments.ProfilePhotoFragment;
import com.synomex.model.ContactRepository;

/**
 * The signed-in user's own profile: their photo in ProfilePhotoFragment.
 */
public class UserProfileActivity extends ViewContactActivity {

    public static void start(Activity activity, Bundle extras) {
        activity.startActivity(new Intent(activity, UserProfileActivity.class));
    }

    @Override
    protected void addFragment() {
        String userId = userSession.getUserId();
        ProfilePhotoFragment.newInstance(this, ContactRepository.getPhotoPath(this, userId), userId,
                null, userSession.getPhotoKey(), null, false, false, null);
    }

    @Override
    public void onBackPressed() {
        // The photo is the whole screen, so back leaves it instead of popping the fragment.
        finish();
    }
}
