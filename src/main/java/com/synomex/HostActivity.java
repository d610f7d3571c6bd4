package com.synomex;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synomex.core.UserSession;
import com.synomex.fragments.CreateGroupFragment;

/**
 * Base of the screens that host framework fragments: a plain Activity that drives an
 * AppCompatDelegate, so it gets a Toolbar action bar and AppCompat menus.
 */
public abstract class HostActivity extends Activity implements AppCompatCallback {

    public AppCompatDelegate delegate;
    public UserSession userSession;
    /** Menu hosts for fragments: their getMenuInflater() is the delegate's AppCompat inflater. */
    public HostActivity activity = this;
    public HostActivity menuHost = this;
    private boolean authenticationScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        delegate = AppCompatDelegate.create(this, this);
        delegate.installViewFactory();
        delegate.onCreate(savedInstanceState);
        userSession = UserSession.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        delegate.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        delegate.onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int layoutResID) {
        delegate.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        delegate.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        delegate.setContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return delegate.getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        delegate.invalidateOptionsMenu();
    }

    public void setAuthenticationScreen(boolean authenticationScreen) {
        this.authenticationScreen = authenticationScreen;
    }

    public void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    public void showCreateGroup() {
        CreateGroupFragment.newInstance(this, false, true);
    }

    public void showCreateBroadcast() {
        CreateGroupFragment.newInstance(this, true, true);
    }

    /** Back first pops the fragment back stack (Robolectric's Activity only finishes). */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().isStateSaved() || !getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /** Hides the platform action bar, where the screen has one; the toolbar stays. */
    public void hideActionBar() {
        if (getActionBar() != null) getActionBar().hide();
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }
}
