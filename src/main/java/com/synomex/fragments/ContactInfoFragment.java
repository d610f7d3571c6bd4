/*
 * Shows a contact's details screen and lets the user message, call, block or favorite that
 * contact. The contact arrives as the "extra_user_details" parcelable in the arguments and is read
 * in onCreate, before onCreateView binds the views, because binding already reads it.
 * onActivityCreated fills the header, keeps the detail widgets hidden, loads custom user fields on
 * the worker queue and starts a loader that queries the Users table by user id. onLoadFinished
 * then fills and reveals the widgets from the first row. Blocking updates the stored flag and the
 * label first and reverts them if the server reports an error. While the fragment is resumed, a
 * window-closed receiver feeds the handler, which can close all activities once the contact is
 * removed.
 */
package com.synomex.fragments;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synomex.HostActivity;
import com.synomex.MainActivity;
import com.synomex.UserCommunicationActivity;
import com.synomex.ViewContactActivity;
import com.synomex.adapters.ContactListAdapter;
import com.synomex.broadcastreceiver.WindowClosedReceiver;
import com.synomex.dao.UserFieldDao;
import com.synomex.database.DatabaseContract;
import com.synomex.images.PlaceholderImageLoader;
import com.synomex.listeners.ContactCallback;
import com.synomex.models.ActionItem;
import com.synomex.model.AppTheme;
import com.synomex.core.ContactStore;
import com.synomex.core.UserDetails;
import com.synomex.model.ContactField;
import com.synomex.core.config.FeatureFlags;
import com.synomex.service.ChatManager;
import com.synomex.service.ConnectionManager;
import com.synomex.service.FeatureSettings;
import com.synomex.service.StatusMessages;
import com.synomex.service.ThemeSettings;
import com.synomex.tasks.ContactActionResult;
import com.synomex.tasks.ContactActionTask;
import com.synomex.utils.Logger;
import com.synomex.utils.AppUtils;
import com.synomex.utils.FontUtils;
import com.synomex.utils.InviteUtils;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.FragmentLauncher;
import com.synomex.widgets.CustomHeaderWithTextView;
import com.synomex.widgets.UserFieldTagViews;
import com.pakguardresident.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, ContactCallback {
    // VARIABLE AND DECLERATION
    public static final String TAG = "ContactInfoFragment";
    /**
     * Acts on message 101 only: if the contact has been marked removed, every activity is closed
     * through MainActivity, and any other message just reaches the base handler. The handler is
     * given to the WindowClosedReceiver built in onResume.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                if (user != null && user.isRemoved()) {
                    MainActivity.closeAllActivities(getActivity());
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set from the loaded row's photoUri column and passed to ProfilePhotoFragment when the
     * picture is tapped; it stays null until the loader delivers a row.
     */
    public String photoUri;
    private ListView groupContactList;
    private Button messageButton, blockButton;
    private ImageView profilePic;
    private CustomHeaderWithTextView designationWidget;
    private LinearLayout
            phoneWidget, statusWidget, mediaWidget;
    private RelativeLayout allMediaLayout;
    private TextView
            phoneNumberText, profileNameText, lastSeenText, statusText;
    private ContactListAdapter contactAdapter;
    private UserDetails user;
    /**
     * Set in onCreateView from AppUtils.isBlockingEnabled before bindViews runs, so bindViews can
     * hide the block button.
     */
    private boolean blockAllowed = false;
    private LinearLayout userFieldTagLayout;
    private RelativeLayout makeCallLayout;
    private WindowClosedReceiver closeWindowReceiver;


    // CONSTRUCTORS
    public ContactInfoFragment() {
    }


    /**
     * The arguments must hold the contact under "extra_user_details", because onCreate reads it
     * from there and bindViews and the loader use it directly. The fragment is placed in
     * R.id.container and is added to the back stack only when addToStack is true.
     */
    public static ContactInfoFragment newInstance(Context context, Bundle args, boolean addToStack) {
        ContactInfoFragment fragment = new ContactInfoFragment();
        fragment.setArguments(args);
        FragmentLauncher.launch(TAG, R.id.container, fragment, context, addToStack);
        return fragment;
    }

    /**
     * status is 1 to mark the contact favorite and 0 to unmark it, as onOptionsItemSelected passes
     * it, and the task reports back through onResult. A failure while building or starting the
     * task is logged and shown as a toast with its message.
     */
    private void runFavoriteAction(int status) {
        try {
            ContactActionTask contactActionTask
                    = new ContactActionTask(getActivity(), user.getUserId(), status,0);
            contactActionTask.setCallback(this);
            contactActionTask.execute();
        } catch (Exception e) {
            Logger.error(ContactInfoFragment.class.getSimpleName(), e);
            AppUtils.showToast(getActivity(), e.getMessage());
        }
    }

    /**
     * Needs user to be set, since it reads the messaging flag and the user id, and needs
     * blockAllowed to be decided already.
     */
    private void bindViews(View view) {
        phoneWidget = view.findViewById(R.id.custom_phone_widget);
        statusWidget = view.findViewById(R.id.custom_status_widget);
        mediaWidget = view.findViewById(R.id.custom_media_widget);
        designationWidget = view.findViewById(R.id.custom_designation_widget);
        designationWidget.setHeader(getString(R.string.designation));

        makeCallLayout = view.findViewById(R.id.make_call_layout);
        makeCallLayout.setOnClickListener(this);

        allMediaLayout = view.findViewById(R.id.all_media_layout);
        allMediaLayout.setOnClickListener(this);

        phoneNumberText = view.findViewById(R.id.phone_number_text_view);
        profileNameText = view.findViewById(R.id.profile_name_textview);
        lastSeenText = view.findViewById(R.id.last_seen_time);
        statusText = view.findViewById(R.id.status_textview);
        profilePic = view.findViewById(R.id.profile_pic_img_view);
        profilePic.setOnClickListener(this);
        groupContactList = view.findViewById(R.id.group_contact_list);

        blockButton = view.findViewById(R.id.buttonBlock);
        messageButton = view.findViewById(R.id.buttonMessage);
        userFieldTagLayout = view.findViewById(R.id.userFieldTagLayout);
        // Only under restricted messaging does the contact's own flag decide whether the message
        // button shows; otherwise the button keeps its layout visibility.
        if (FeatureFlags.isMessagingRestricted()) {
            messageButton.setVisibility(user.isMessagingEnabled() ? View.VISIBLE : View.GONE);
        }
        blockButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        messageButton.setBackgroundDrawable(ThemeUtils.getButtonBackground(getActivity(),
                ThemeSettings.primaryColor));
        //check if not allowed
        if (user.userId == null || !blockAllowed) {
            // Hidden when either the contact has no user id or blocking was turned off in
            // onCreateView.
            blockButton.setVisibility(View.GONE);
        }

        view.findViewById(R.id.linkedImImageButton).setOnClickListener(this);

        profileNameText.setTypeface(FontUtils.getBoldFont(getAppContext()));
        statusText.setTypeface(FontUtils.getTypeface(getAppContext()));
        lastSeenText.setTypeface(Typeface.DEFAULT);

        TextView widgetTitle = view.findViewById(R.id.current_status_title);
        widgetTitle.setTextColor(
                getResources().getColor(ThemeUtils.getColorRes(AppTheme.getCurrent())));
    }



    /**
     * Keeps the detail widgets out of sight until loader data arrives. showWidgets reverses this
     * for all but the media widget, which stays hidden in both.
     */
    private void hideWidgets() {
        phoneWidget.setVisibility(View.GONE);
        statusWidget.setVisibility(View.GONE);
        mediaWidget.setVisibility(View.GONE);
        designationWidget.setVisibility(View.GONE);
    }

    private void showWidgets() {
        phoneWidget.setVisibility(View.VISIBLE);
        statusWidget.setVisibility(View.VISIBLE);
        designationWidget.setVisibility(View.VISIBLE);
        mediaWidget.setVisibility(View.GONE);
    }

    /**
     * Does nothing when user fields are configured hidden. The DAO read runs on the worker queue
     * to keep it off the UI thread, and the results are added to the layout back on the UI thread.
     * A null or empty list hides the layout; otherwise a field is skipped if it is null, has a
     * null value, has a key in the hidden set while field filtering is on, or yields no view.
     */
    private void loadUserFields() {
        if (FeatureSettings.getConfig().isUserFieldsHidden()) {
            return;
        }
        ChatManager.workerQueue.enqueue(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final ArrayList<ContactField> userFields = UserFieldDao.getUserFields(getActivity(),
                                    user.getUserId(), 1);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (userFields != null && !userFields.isEmpty()) {

                                        userFieldTagLayout.setVisibility(View.VISIBLE);
                                        for (ContactField userField : userFields) {
                                            if (userField != null) {
                                                if (userField.getValue() == null) {
                                                    continue;
                                                }
                                                if (AppUtils.isFieldFilterEnabled()){
                                                    if (FeatureFlags.hiddenFieldKeys.contains(userField.getKey())) {
                                                        continue;
                                                    }
                                                }
                                                View tag = UserFieldTagViews.createFieldView(getActivity(),
                                                        userFieldTagLayout, userField,
                                                        null);
                                                if (tag == null) {
                                                    continue;
                                                }
                                                tag.setBackgroundColor(getResources()
                                                        .getColor(android.R.color
                                                                .transparent));
                                                userFieldTagLayout.addView(tag);
                                            }
                                        }
                                    } else {
                                        userFieldTagLayout.setVisibility(View.GONE);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void setupContactList() {
        // The adapter starts with no cursor, so the list is empty until one is supplied.
        contactAdapter = new ContactListAdapter(getActivity(), null, true);
        groupContactList.setAdapter(contactAdapter);
    }

    /**
     * Fills the name and last seen time straight from the passed contact, before the database row
     * arrives; loader data later overwrites the last seen text.
     */
    private void populateHeader() {
        if (user == null) return;

        profileNameText.setText(user.getName(-1));
        lastSeenText.setText(AppUtils.formatLastSeen(user.lastSeen));

        AppUtils.isNullOrEmpty(lastSeenText.getText());
    }

    /**
     * The block call is made from the listener passed to the confirm dialog, so nothing changes
     * until that listener fires.
     */
    private void confirmBlock() {
        AppUtils.showConfirmDialog(getActivity(),
                R.string.block_user_alert_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blockUser(true);
                    }
                });
    }

    /**
     * The title falls back to the phone number when the display name is null or empty; for
     * example, a contact with no display name and number 5550100 shows as 5550100. The viewer
     * opens only when ContactStore reports a stored picture for the contact's picture id.
     */
    private void openProfilePic() {
        String name = user.displayName;
        name = TextUtils.isEmpty(name) ? user.phoneNumber : name;
        boolean canDownload = ContactStore.hasProfilePic(user.getProfilePicId());
        if (canDownload) {
            ProfilePhotoFragment.newInstance(getActivity(), photoUri, user.getUserId(),
                    name, user.getProfilePicId(), user.getProfilePicUrl(),
                    false,
                    false, null);
        }
    }

    //CALLBACK FUNCTIONS

    public void setToolbarTitle() {
        ((ViewContactActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.menu_contact_info));
    }

    /**
     * Uses only the first row, and a null or empty cursor changes nothing. Each column is looked
     * up by name; any failure, such as a missing column, is caught and printed, leaving the
     * widgets as they were.
     */
    public void populateFromCursor(Loader<Cursor> loader, Cursor cursor) {
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String lastSeen = cursor.getString(cursor.getColumnIndex("lastSeen"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                String phoneNUmber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                String altPhoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                String contactName = cursor.getString(cursor.getColumnIndex("adressBookContactName"));
                // Boolean.parseBoolean is true only for "true" in any letter case, so null, "1" or
                // any other text reads as not blocked.
                Boolean blockedStatus = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isBlocked")));
                photoUri = cursor.getString(cursor.getColumnIndex("photoUri"));

                lastSeenText.setText(AppUtils.formatLastSeen(lastSeen));
                statusText.setText(status);
                phoneNumberText.setText(phoneNUmber);
                designationWidget.setText(contactName);
                // showWidgets must run before the checks below, which hide the designation and
                // phone widgets again when their values are empty.
                showWidgets();

                if (TextUtils.isEmpty(contactName)) {
                    designationWidget.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(altPhoneNumber)) {
                    phoneWidget.setVisibility(View.GONE);
                }
                // The label is only switched to unblock here; an unblocked row leaves whatever
                // label the button already has.
                if (blockedStatus) blockButton.setText(R.string.unblock);

                // The avatar loader gets the display name, or an empty string when that is null or
                // empty, alongside the photo URI.
                String imageName = AppUtils.isNullOrEmpty(user.displayName) ? "" : user.displayName;
                PlaceholderImageLoader avatarLoader = new PlaceholderImageLoader(getAppContext());
                avatarLoader.load(photoUri, imageName, profilePic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(ActionItem statusItem, Object response, ContactActionResult result) {
    }

    /**
     * Without network access a toast explains this and nothing changes. When the chat connection
     * is down, a reconnect is started and the method returns, so the user has to try again once
     * connected.
     */
    public void blockUser(boolean block) {
        if (!AppUtils.isNetworkAvailable(getAppContext())) {
            AppUtils.showToast(getAppContext(),
                    R.string.you_need_to_have_network_access_to_block_unlock_a_user);
            return;
        }

        if (!ConnectionManager.getInstance().isConnected()) {
            AppUtils.showToast(getAppContext(), R.string.error_msg_server_connection_error);
            ConnectionManager.getInstance().reconnect();
            return;
        }

        // The stored flag and the label change before the server answers, so the screen reflects
        // the request at once; handleError undoes both on failure.
        ContactStore.setBlocked(getAppContext(), user.userId,
                block);
        blockButton.setText(block ? R.string.unblock : R.string.block);
        ConnectionManager.getInstance().setUserBlocked(user.userId, block, new ChatManager.ChatResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONObject resp = (JSONObject) response;
                showStatus(resp);
            }

            public void handleError(JSONObject response) {
                // The server kept the old state, so the stored flag and the label go back to it.
                ContactStore.setBlocked(getAppContext(), user.userId, !block);
                blockButton.setText(block ? R.string.block : R.string.unblock);
                // A null response, or one without statusCode, maps through code -1.
                AppUtils.showToast(getAppContext(), StatusMessages.getMessageRes(
                        response == null ? -1 : response.optInt("statusCode", -1)));
            }

            @Override
            public void onError(Object response) {
                JSONObject resp = (JSONObject) response;
                handleError(resp);
            }

            public void showStatus(JSONObject response) {
                try {
                    // A success response without an int statusCode throws here; the exception is
                    // printed and no toast appears.
                    int statusCode = response.getInt("statusCode");
                    AppUtils.showToast(getAppContext(), StatusMessages.getMessageRes(statusCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // LIFE CYCLE METHODS

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the title and header come from the passed contact, the widgets are hidden
        // before loadUserFields and the loader can fill them, and loader 7, with this fragment as
        // callbacks, delivers its cursor to onLoadFinished.
        setToolbarTitle();
        populateHeader();
        setupContactList();
        hideWidgets();
        loadUserFields();
        initOrRestartLoader(true, 7, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_media_layout:
                Logger.d(TAG + ", onClick(), All media");
                AllMediaFragment.newInstance(getActivity());
                break;
            case R.id.buttonBlock:
                Logger.d(TAG + ", onClick(), Button block");
                // The action follows the button's current text: text equal to "Block", ignoring
                // case, asks for confirmation before blocking, and any other text unblocks at once
                // without asking.
                if (blockButton.getText().toString().equalsIgnoreCase("Block")) {
                    confirmBlock();
                } else {
                    blockUser(false);
                }
                break;
            case R.id.buttonMessage:
                Logger.d(TAG + ", onClick(), Button message");
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_user_details", user);
                // The contact goes to the chat screen under the same extra key used for this
                // fragment's arguments, and this screen is then left through the back action.
                UserCommunicationActivity.start(getActivity(), bundle);
                getActivity().onBackPressed();
                break;
            case R.id.facebookImageButton:
            case R.id.linkedImImageButton:
                break;
            case R.id.profile_pic_img_view:
                Logger.d(TAG + ", onClick(), Profile pic image view");
                openProfilePic();
                break;

            case R.id.make_call_layout:
                Logger.d(TAG + ", onClick(), Make call");
                if (user == null) {
                    return;
                }
                // Dials user.phoneNumber as stored on the passed contact, not the number loaded
                // from the database.
                AppUtils.dialNumber(getActivity(), user.phoneNumber);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps user and the other fields across configuration changes;
        // setHasOptionsMenu(true) is what makes onCreateOptionsMenu and onOptionsItemSelected get
        // called.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Read here, before onCreateView, because bindViews and onCreateLoader use user directly.
        user = getArguments().getParcelable("extra_user_details");

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the Users rows whose userId equals the contact's id; the null projection asks
        // for every column, which populateFromCursor reads by name.
        String selection = "userId =?",
                userId = user.userId;

        String[] selectionArgs = {userId};

        return new CursorLoader(getActivity(), DatabaseContract.Users.CONTENT_URI, null,
                selection, selectionArgs, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_view_contact_info, menu);
        // The favorite icon starts from the stored state in ContactStore, not from the flag on the
        // passed contact.
        setFavorite(menu, ContactStore.isFavorite(getActivity(),
                user.getUserId()));
        MenuItem item = menu.findItem(R.id.action_clone_group);
        // The clone-group entry from the shared menu resource is always hidden here, and the
        // favorite entry shows only when favorites are enabled in the config.
        item.setVisible(false);

        MenuItem favouriteItem = menu.findItem(R.id.action_favorite);
        //check if it is enabled or not
        favouriteItem.setVisible(FeatureSettings.getConfig().isFavoritesEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_info_layout, container, false);
        if(AppUtils.isBlockingEnabled()){
            blockAllowed = true;
        }
        bindViews(view);
        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        populateFromCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG + ", onOptionsItemSelected(), " + AppUtils.describeMenuItem(item, true));

        switch (item.getItemId()) {
            case R.id.action_favorite:
                // The stored state decides the toggle: a stored favorite is unmarked with status
                // 0, otherwise it is marked with status 1. The in-memory flag and the icon change
                // before the task finishes.
                if (ContactStore.isFavorite(getActivity(),
                        user.getUserId())) {
                    user.setFavorite(false);
                    setFavoriteIcon(item, user.isFavorite());
                    runFavoriteAction(0);
                } else {
                    user.setFavorite(true);
                    setFavoriteIcon(item, user.isFavorite());
                    runFavoriteAction(1);
                }
                break;
            case R.id.action_invite:
                InviteUtils.shareInvite(getActivity());
                break;
            default:
                // Unhandled items go to the base class; handled ones return true so no other
                // handler sees them.
                return super.onOptionsItemSelected(item);
        }
        return true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registration in onResume, so the receiver listens only
        // while the fragment is resumed and each resume builds a fresh one.
        getActivity().unregisterReceiver(closeWindowReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity must be a HostActivity, because the options menu refresh at the end of
        // this method casts to it; the toolbar title likewise needs a ViewContactActivity.
        closeWindowReceiver = new WindowClosedReceiver(handler);
        getActivity().registerReceiver(closeWindowReceiver, new
                IntentFilter(getActivity().getPackageName() + ".ACTION_CLOSED_WINDOW"));

        ((HostActivity) getActivity()).refreshOptionsMenu();
    }
}
