/*
 * Shows one list screen, chosen by an integer id in the launch extras, together with either a
 * single floating button or a floating menu for starting new chats and related actions. onCreate
 * copies the extras into fields, then runs setupToolbar, setupFragment and setupFab in that order:
 * setupFragment ends by writing the title into the toolbar, and setupFab reads the group and
 * floating-menu flags. For a known id, setupFragment adds one fragment to frame_container and, for
 * most ids, hands it the launch extras. Session rights and the flags decide whether the button or
 * the menu is shown; the back key closes an open menu before leaving, and onResume re-themes the
 * toolbar and refreshes a hosted chat list.
 */
package com.synomex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.synomex.fragments.ChatListFragment;
import com.synomex.fragments.CommonFragment;
import com.synomex.fragments.ContactListFragment;
import com.synomex.fragments.ContactsFragment;
import com.synomex.fragments.FilesFragment;
import com.synomex.fragments.TagContactsFragment;
import com.synomex.core.UserSession;
import com.synomex.utils.AppUtils;
import com.synomex.utils.FontUtils;
import com.synomex.utils.ThemeUtils;
import com.pakguardresident.R;

public class CommonAppCompactActivity extends BaseActivity {

    /**
     * The single hosted fragment, set only by setupFragment; refreshFragment checks its type on
     * every resume.
     */
    CommonFragment fragment;

    private Toolbar toolbar;
    private FloatingActionButton newButton;
    private FloatingActionMenu fabMenu;
    private boolean isGroupWith;
    private boolean showFloatingMenu;
    private boolean isUserIds;
    /**
     * -1 means no id was passed: onCreate keeps it when the fragmentID extra is missing, and
     * setupFragment treats -1 and 0 as nothing to show.
     */
    private int fragmentId = -1;
    private String fragmentTitle = null;
    /**
     * Launch extras handed to the chosen fragment, with per-case flags added; an empty Bundle when
     * the intent carried none.
     */
    private Bundle fragmentArgs;

    /**
     * Puts the id and title first and then merges args, so a key in args named fragmentID or
     * fragmentTitle overwrites them; for example, args holding fragmentID 7 opens the chat list
     * whatever id is passed. The whole merged bundle later reaches the fragment through
     * setupFragment.
     */
    @SuppressLint("NewApi")
    public static void start(Activity activity, int id, String title,
                             Bundle args) {

        Intent intent = new Intent(activity, CommonAppCompactActivity.class);
        intent.putExtra("fragmentID", id);
        intent.putExtra("fragmentTitle", title);
        intent.putExtras(args);
        activity.startActivity(intent);

        // Slide-in animation pair for this launch; onBackPressed plays the matching back pair when
        // the screen closes.
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_from_left);
    }

    /**
     * Only a ChatListFragment is refreshed, which covers ids 1, 4, 7 and 10; other fragments are
     * left untouched on resume.
     */
    private void refreshFragment() {
        if (fragment != null && fragment instanceof ChatListFragment) {
            ((ChatListFragment) fragment).refresh();
        }
    }

    /**
     * Must run before setupFragment, which writes the title into this toolbar through
     * setToolbarTitle; the title is cleared here and replaced there.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        applyToolbarStyle(toolbar);
        ThemeUtils.applyTheme(this, toolbar, userSession);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    private void setupFragment() {

        // finish() only schedules closing and does not end this method; -1 and 0 match no case
        // below, so no fragment is added and only setToolbarTitle runs, with the title from the
        // extras.
        if (fragmentId == -1 || fragmentId == 0) {
            finish();
        }
        // The fragment gets every launch extra, including fragmentID and fragmentTitle, plus the
        // flags each case adds.
        fragmentArgs = getIntent().getExtras();
        if (fragmentArgs == null) {
            fragmentArgs = new Bundle();
        }

        // Each case supplies a default title only when none was passed, creates one fragment and
        // adds it under that fragment's TAG; an id with no case adds nothing.
        switch (fragmentId) {
            case 2: {
                fragmentTitle = TextUtils.isEmpty(fragmentTitle)
                        ? AppUtils.getString(R.string.contact_tab) : fragmentTitle;
                fragment = ContactsFragment.newInstance(
                        this, fragmentArgs);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container, fragment, ContactsFragment.TAG).commit();

                break;
            }
            case 7: {
                fragmentTitle = TextUtils.isEmpty(fragmentTitle) ?
                        AppUtils.getString(R.string.recent_tab) : fragmentTitle;
                fragmentArgs.putBoolean("extra_is_user_ids", isUserIds);
                fragment = ChatListFragment.newInstance(this, fragmentArgs);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container, fragment, ChatListFragment.TAG)
                        .commit();

                break;
            }
            case 101: {
                fragmentTitle = TextUtils.isEmpty(fragmentTitle) ?
                        AppUtils.getString(R.string.label_new_chat) : fragmentTitle;
                fragment = TagContactsFragment.newInstance(
                        this, fragmentArgs);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container, fragment, TagContactsFragment.TAG)
                        .commit();

                break;
            }
            case 3: {
                fragmentTitle = TextUtils.isEmpty(fragmentTitle) ?
                        AppUtils.getString(R.string.file_tab) : fragmentTitle;
                // This case ignores fragmentArgs: the files list is built from fixed arguments
                // only.
                fragment = FilesFragment.newInstance(1,
                        null, false);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container, fragment, FilesFragment.TAG).commit();

                break;
            }
            // Ids 4 and 1 continue into case 10, so each becomes a ChatListFragment titled
            // recent_tab by default. For id 4 with the group flag true, the bundle ends with
            // extra_is_group_with true, extra_is_floating_menu false and the user-ids flag as read
            // in onCreate.
            case 4: {
                fragmentArgs.putBoolean("extra_is_group_with", isGroupWith);
            }
            // falls through
            case 1: {
                fragmentArgs.putBoolean(
                        "extra_is_floating_menu", showFloatingMenu);
            }
            // falls through; the floating menu flag is reset below
            case 10: {
                fragmentArgs.putBoolean("extra_is_user_ids", isUserIds);
                fragmentArgs.putBoolean("extra_is_floating_menu", false);
                fragmentTitle = TextUtils.isEmpty(fragmentTitle)
                        ? AppUtils.getString(R.string.recent_tab) : fragmentTitle;
                fragment = ChatListFragment.newInstance(this, fragmentArgs);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container, fragment, ChatListFragment.TAG).commit();

                break;
            }
            case 102: {
                // No default title here: the toolbar shows whatever title was passed, or none when
                // it is null or empty.
                fragment = ContactListFragment.newInstance(this, fragmentArgs);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container, fragment, ContactListFragment.TAG).commit();
                break;

            }
        }

        // Runs for every id, including those that add no fragment.
        setToolbarTitle(fragmentTitle);
    }

    /**
     * Session rights decide which controls remain. Full access hides the single button, and also
     * the invite entry when the session cannot invite. Limited or guest sessions lose every menu
     * entry except add-account.
     */
    private void setupFab() {

        // The single button and the fab_new_chat menu entry start the same screen, number 9, with
        // the current group flag.
        newButton = (FloatingActionButton) findViewById(R.id.buttonNew);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_is_group_with", isGroupWith);
                CommonActivity.startWithArgs(CommonAppCompactActivity.this,
                        9, bundle);
            }
        });

        // setupFabMenu runs after this branch and can show newButton again: with the group flag
        // off and the floating-menu flag on, it is made visible even for full access.
        if (hasFullAccess()) {

            newButton.setVisibility(View.GONE);
            if (!UserSession.getInstance().canInvite()) {

                View view = findViewById(R.id.fab_invite_user);
                view.setVisibility(View.GONE);
            }
        } else if (UserSession.getInstance().isLimited()
                || UserSession.getInstance().isGuest()) {

            View view = findViewById(R.id.fab_new_chat);
            view.setVisibility(View.GONE);
            view = findViewById(R.id.fab_invite_user);
            view.setVisibility(View.GONE);
            view = findViewById(R.id.fab_add_group);
            view.setVisibility(View.GONE);
            view = findViewById(R.id.fab_add_broadcast);
            view.setVisibility(View.GONE);
            view = findViewById(R.id.fab_new_note);
            view.setVisibility(View.GONE);
            view = findViewById(R.id.fab_new_post);
            view.setVisibility(View.GONE);
        } else {

            // Returning here skips setupFabMenu, so fabMenu stays null; isFabMenuOpen checks for
            // that before onBackPressed would close it.
            findViewById(R.id.fab_menu).setVisibility(View.GONE);
            newButton.setVisibility(View.VISIBLE);

            return;
        }

        setupFabMenu();
    }

    /**
     * True only when the session is neither guest nor limited.
     */
    private boolean hasFullAccess() {
        return !UserSession.getInstance().isGuest() && !UserSession.getInstance().isLimited();
    }

    /**
     * The group flag picks the control: true shows the menu and hides the button; false hides the
     * menu and shows the button only when the floating-menu flag is set, otherwise leaving the
     * button as setupFab left it.
     */
    private void setupFabMenu() {

        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        if (isGroupWith) {
            fabMenu.setVisibility(View.VISIBLE);
            newButton.setVisibility(View.GONE);
        }
        else {

            fabMenu.setVisibility(View.GONE);
            if (showFloatingMenu) {
                newButton.setVisibility(View.VISIBLE);
            }
        }

        // Looks up all seven menu entries so that each label gets the app typeface and each entry
        // gets the shared click listener.
        FloatingActionButton newChatButton = (FloatingActionButton)
                findViewById(R.id.fab_new_chat);
        FloatingActionButton inviteButton = (FloatingActionButton)
                findViewById(R.id.fab_invite_user);
        FloatingActionButton addButton = (FloatingActionButton)
                findViewById(R.id.fab_add_account);
        FloatingActionButton addGroupButton = (FloatingActionButton)
                findViewById(R.id.fab_add_group);
        FloatingActionButton addBroadcastButton = (FloatingActionButton)
                findViewById(R.id.fab_add_broadcast);

        FloatingActionButton newNoteButton = (FloatingActionButton)
                findViewById(R.id.fab_new_note);
        FloatingActionButton newPostButton = (FloatingActionButton)
                findViewById(R.id.fab_new_post);

        newChatButton.getLabelView().setTypeface(FontUtils.getTypeface(this));
        inviteButton.getLabelView().setTypeface(FontUtils.getTypeface(this));
        addButton.getLabelView().setTypeface(FontUtils.getTypeface(this));
        addGroupButton.getLabelView().setTypeface(FontUtils.getTypeface(this));
        addBroadcastButton.getLabelView().setTypeface(FontUtils.getTypeface(this));
        newNoteButton.getLabelView().setTypeface(FontUtils.getTypeface(this));
        newPostButton.getLabelView().setTypeface(FontUtils.getTypeface(this));

        fabMenu.getMenuButton().getLabelView().setTypeface(FontUtils.getTypeface(this));

        // fabClickListener is a field initialised when the activity object is built, before
        // onCreate, so it is already set here even though it is declared lower down.
        newChatButton.setOnClickListener(fabClickListener);
        inviteButton.setOnClickListener(fabClickListener);
        addButton.setOnClickListener(fabClickListener);
        addGroupButton.setOnClickListener(fabClickListener);
        addBroadcastButton.setOnClickListener(fabClickListener);

        newNoteButton.setOnClickListener(fabClickListener);
        newPostButton.setOnClickListener(fabClickListener);

        // Note and post entries are hidden here after their listeners are attached, whatever the
        // session rights or flags.
        newNoteButton.setVisibility(View.GONE);
        newPostButton.setVisibility(View.GONE);

        // Tapping outside the open menu closes it.
        fabMenu.setClosedOnTouchOutside(true);
        // Starts the same screen with the same group flag as the single button and the
        // fab_new_chat entry, but only when fabMenu.isOpened() is true. The toggle(true) call runs
        // on every click.
        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (fabMenu.isOpened()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_is_group_with", isGroupWith);
                    CommonActivity.startWithArgs(CommonAppCompactActivity.this,
                            9, bundle);
                }
                fabMenu.toggle(true);
            }
        });
        setupFabAnimation();
    }

    private void setupFabAnimation() {

        // Tension 2 makes each rotation overshoot its end angle slightly before settling.
        OvershootInterpolator interpolator = new OvershootInterpolator(2);
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator rotateIn =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "rotation", -135, 0);
        ObjectAnimator rotateOut =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "rotation", 0, 135);

        rotateIn.setInterpolator(interpolator);
        rotateOut.setInterpolator(interpolator);

        // Each turn lasts 300 ms; the two play one after the other, so a full toggle takes 600 ms.
        rotateIn.setDuration(300);
        rotateOut.setDuration(300);

        // The icon image is chosen when the set starts, from fabMenu.isOpened() at that moment.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened()
                        ? R.drawable.ic_add_white_24dp : R.drawable.ic_mode_edit_white_24dp);
            }
        });

        // The icon turns out to 135 degrees, then the new one turns in from -135.
        set.play(rotateOut);
        set.play(rotateIn).after(rotateOut);

        // Handed to the menu as its icon toggle animation, so it plays on each toggle(true) call
        // in this class.
        fabMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * Writes straight to the toolbar, so setupToolbar must have run first; setupFragment calls
     * this with the resolved title.
     */
    public void setToolbarTitle(String title) {

        toolbar.setTitle(title);
    }

    /**
     * Null-safe because fabMenu is assigned only in setupFabMenu, which is skipped when setupFab
     * returns early or when onCreate finishes before setup.
     */
    public boolean isFabMenuOpen() {
        return fabMenu != null && fabMenu.isOpened();
    }

    /**
     * Assumes fabMenu exists; onBackPressed calls this only after isFabMenuOpen returned true.
     */
    public void closeFabMenu() {

        fabMenu.toggle(true);
    }

    /**
     * Opens the sign-up screen in mode 103; reached from the fab_invite_user menu entry.
     */
    public void openInvite() {

        Intent intent = new Intent(this, SignupAppCompActivity.class);
        intent.putExtra("mode", 103);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // A back press while the menu is open only closes it; the next press leaves the screen
        // with the back animation pair.
        if (isFabMenuOpen()) {

            closeFabMenu();
        }
        else {

            super.onBackPressed();
            overridePendingTransition(R.anim.anim_from_back_in, R.anim.anim_from_back_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_app_compact_activity);

        // Without extras there is no fragment id, so the screen closes at once and none of the
        // setup below runs.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        // A missing key leaves fragmentId at -1, which setupFragment treats as nothing to show; a
        // missing title stays null and is replaced by each case's default. The three flags default
        // to false.
        fragmentId = !bundle.containsKey("fragmentID")
                ? fragmentId : bundle.getInt("fragmentID");
        fragmentTitle = !bundle.containsKey("fragmentTitle")
                ? null : bundle.getString("fragmentTitle");
        isGroupWith = !bundle.containsKey("extra_is_group_with")
                ? false : bundle.getBoolean("extra_is_group_with");

        showFloatingMenu = !bundle.containsKey("extra_is_floating_menu")
                ? false : bundle.getBoolean("extra_is_floating_menu");

        isUserIds = !bundle.containsKey("extra_is_user_ids")
                ? false : bundle.getBoolean("extra_is_user_ids");

        // Order matters: the toolbar must exist before setupFragment sets its title, and setupFab
        // reads the flags read above.
        setupToolbar();
        setupFragment();
        setupFab();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar up arrow behaves like the back key, so it also closes an open menu
            // first; super is still called afterward.
            case android.R.id.home: {

                onBackPressed();
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The theme is applied again on every resume, on top of the call in setupToolbar, and a
        // hosted chat list is reloaded.
        ThemeUtils.applyTheme(this, toolbar, userSession);
        refreshFragment();
    }

    /**
     * Handles all seven menu entries, passing the screen and editor numbers as they stand. After
     * any click, matched or not, the menu is toggled with animation.
     */
    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.fab_new_chat: {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_is_group_with", isGroupWith);
                    CommonActivity.startWithArgs(CommonAppCompactActivity.this,
                            9, bundle);
                }
                break;

                case R.id.fab_invite_user: {

                    openInvite();
                }
                break;

                case R.id.fab_add_account: {

                    CommonActivity.start(CommonAppCompactActivity.this, 10);
                }
                break;

                case R.id.fab_add_group: {

                    CommonActivity.start(CommonAppCompactActivity.this, 2);
                }
                break;

                case R.id.fab_add_broadcast: {

                    CommonActivity.start(CommonAppCompactActivity.this, 3);
                }
                break;

                case R.id.fab_new_note: {

                    AppUtils.startEditor(CommonAppCompactActivity.this, null, 2);
                }
                break;

                case R.id.fab_new_post: {

                    AppUtils.startEditor(CommonAppCompactActivity.this, null, 1);
                }
                break;
            }
            fabMenu.toggle(true);
        }
    };
}
