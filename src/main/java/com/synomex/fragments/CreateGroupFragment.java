/*
 * Builds a new group or broadcast list: the user types a name while a counter counts down from 25,
 * may pick and crop an icon, and chooses members through the nested contact picker, then the
 * create menu item sends the group to the server. Members are kept both as selectedMembers and as
 * hashed user ids in the static selectedUserIds map, which the picker's adapter reads to pre-check
 * contacts; the picker returns its choice through setMembers on its target fragment. A
 * GroupCreateTask reports to onResult, which uploads the picked icon under the returned group id
 * and then returns to the home screen. The icon upload reports to onUploadSuccess on success and
 * to onAction with an error on failure, where the cached image is discarded.
 */
package com.synomex.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.synomex.App;
import com.synomex.CloneGroupActivity;
import com.synomex.CommonActivity;
import com.synomex.HostActivity;
import com.synomex.MainActivity;
import com.synomex.adapters.ContactsAdapter;
import com.synomex.adapters.MemberAdapter;
import com.synomex.models.ActionItem;
import com.synomex.core.ContactRecord;
import com.synomex.core.ContactStore;
import com.synomex.core.UserDetails;
import com.synomex.core.UserSession;
import com.synomex.core.config.FeatureFlags;
import com.synomex.core.organization.OrgInfo;
import com.synomex.database.DatabaseContract;
import com.synomex.download.ActionData;
import com.synomex.download.ApiResult;
import com.synomex.listeners.ContactCallback;
import com.synomex.listeners.UploadCallback;
import com.synomex.service.GroupService;
import com.synomex.tasks.ContactActionResult;
import com.synomex.tasks.GroupCreateTask;
import com.synomex.media.ProfileUploader;
import com.synomex.utils.AppUtils;
import com.synomex.utils.FontUtils;
import com.synomex.utils.FragmentLauncher;
import com.synomex.utils.ImagePicker;
import com.synomex.utils.Logger;
import com.synomex.widgets.IndexableListView;
import com.pakguardresident.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects a name, an optional icon and a member list, then creates the group; it also
 * receives the results of the image picker, the create task and the icon upload through the
 * listener interfaces it implements.
 */
public class CreateGroupFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        MemberAdapter.DeleteListener,
        UploadCallback, ContactCallback, BaseFragment.ActionCallback {

    public static final String TAG = "CreateGroupFragment";
    private static final String BUNDLE_EXTRA_GROUP_NAME = "extra_group_name";
    private static final String BUNDLE_EXTRA_IS_BROADCAST = "extra_is_public";
    /**
     * Argument keys are only read in readArguments; a key that is absent leaves the matching field
     * at its default.
     */
    private static final String BUNDLE_EXTRA_USER_DETAILS = "extra_user_details";

    private EditText groupNameEdit;
    private ListView selectedMembersList;
    private ImageView thumbnail;
    private ImagePicker imagePicker;
    private MenuItem createMenuItem;
    /**
     * Working member list shown by memberAdapter and turned into ContactRecords by buildGroupInfo;
     * onCreate replaces null with an empty list so later code can clear and iterate it without
     * checks.
     */
    private ArrayList<UserDetails> selectedMembers;
    private boolean isBroadcast;
    /**
     * Uri of the image handed to the cropper; the shown code sets it only in onActivityResult.
     */
    private Uri pickedImageUri;
    private ImageButton addMemberButton;
    private TextView characterCount;
    private TextView addMemberLabel;
    private MemberAdapter memberAdapter;
    private String sourceGroupName;
    /**
     * Static, so the nested AddMembersFragment can hand the same map to its ContactsAdapter; keys
     * are userId hashCodes and a true value marks a member as selected. onCreate replaces it with
     * a fresh map each time this screen is created.
     */
    private static SparseBooleanArray selectedUserIds;
    /**
     * File path of the cropped icon, set when the crop result arrives; while it is non-empty the
     * letter avatar is not drawn and saveGroupImage has something to upload.
     */
    private String imagePath;
    /**
     * Stored group looked up by the server's group id once creation succeeds; onUploadSuccess
     * returns early while it is null.
     */
    private ContactStore groupInfo;
    private ProfileUploader groupRequest;

    /**
     * Used when cloning a group: the members go straight into the arguments and no broadcast flag
     * is stored, so readArguments sets isBroadcast to false. The fragment is launched into
     * R.id.container before it is returned.
     */
    public static CreateGroupFragment newInstanceWithMembers(Context context, ArrayList<UserDetails> selectedMembers, String sourceGroupName, boolean addToBackStack) {
        CreateGroupFragment fragment = new CreateGroupFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_EXTRA_USER_DETAILS, selectedMembers);
        args.putString(BUNDLE_EXTRA_GROUP_NAME, sourceGroupName);
        fragment.setArguments(args);
        FragmentLauncher.launch(TAG, R.id.container, fragment, context, addToBackStack);
        return fragment;
    }

    /**
     * Starts an empty group or broadcast list; isBroadcast changes the hint, the default icon, the
     * title and whether the member section is shown.
     */
    public static CreateGroupFragment newInstance(Context context, boolean isBroadcast, boolean addToBackStack) {
        CreateGroupFragment fragment = new CreateGroupFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_EXTRA_IS_BROADCAST, isBroadcast);
        fragment.setArguments(args);
        FragmentLauncher.launch(TAG, R.id.container, fragment, context, addToBackStack);
        return fragment;
    }

    /**
     * Bind and initialize views
     */
    private void bindViews(View view) {
        // Runs from onCreateView, after onCreate has read the arguments, so isBroadcast and
        // sourceGroupName already hold their final values here.
        characterCount = (TextView) view.findViewById(R.id.count_char_text);
        groupNameEdit = (EditText) view.findViewById(R.id.editText);
        thumbnail = (ImageView) view.findViewById(R.id.thumbnail_icon);
        addMemberLabel = (TextView) view.findViewById(R.id.addMemberText);
        groupNameEdit.setHint(isBroadcast ? R.string.hint_new_broadcast_text
                : R.string.hint_new_group_text);
        groupNameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        groupNameEdit.setTypeface(FontUtils.getTypeface(getAppContext()));
        // A cloned group gets the source name with "Copy Of " in front; setText here also fires
        // the text watcher, so it is added only afterwards at the end of this method.
        groupNameEdit.setText(TextUtils.isEmpty(sourceGroupName) ? "" : "Copy Of " + sourceGroupName);
        addMemberButton = (ImageButton) view.findViewById(R.id.addMember);
        addMemberButton.setOnClickListener(this);
        thumbnail.setOnClickListener(this);
        thumbnail.setImageResource(isBroadcast ? R.drawable.ic_broadcast : R.drawable.ic_groups);
        selectedMembersList = (ListView) view.findViewById(R.id.selectedMembers);
        AppUtils.showKeyboard(groupNameEdit);
        // Added after the initial setText so the counter and avatar start updating only from user
        // edits.
        addTextWatcher();
    }

    /**
     * Update toolbar subtitle
     */
    private void setToolbarSubtitle(String subtitle) {
        // Only the two host activity types with a toolbar field are handled; under any other host
        // the subtitle is left untouched.
        Toolbar toolbar = null;
        if (getActivity() instanceof CommonActivity) {
            toolbar = ((CommonActivity) getActivity()).toolbar;
        } else if (getActivity() instanceof CloneGroupActivity) {
            toolbar = ((CloneGroupActivity) getActivity()).toolbar;
        } else {
            return;
        }
        toolbar.setSubtitle(subtitle);
    }

    /**
     * Enable or disable the controls
     */
    private void setControlsEnabled(boolean enabled) {
        // Each view is checked for null because this can run before the view is bound or before
        // the options menu has been inflated.
        if (thumbnail != null) {
            thumbnail.setEnabled(enabled);
        }
        if (groupNameEdit != null) {
            groupNameEdit.setEnabled(enabled);
        }
        if (addMemberButton != null) {
            addMemberButton.setEnabled(enabled);
        }
        if (createMenuItem != null) {
            createMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Reads the values passed through the arguments bundle
     */
    private void readArguments() {
        if (getArguments() == null) {
            return;
        }
        // A missing flag means a plain group, not a broadcast list.
        isBroadcast = getArguments().containsKey(BUNDLE_EXTRA_IS_BROADCAST) ? getArguments()
                .getBoolean(BUNDLE_EXTRA_IS_BROADCAST) : false;
        if (getArguments().containsKey(BUNDLE_EXTRA_USER_DETAILS)) {
            selectedMembers = getArguments().getParcelableArrayList(BUNDLE_EXTRA_USER_DETAILS);
        }
        if (getArguments().containsKey(BUNDLE_EXTRA_GROUP_NAME)) {
            sourceGroupName = getArguments().getString(BUNDLE_EXTRA_GROUP_NAME);
        }
    }

    // Shows a letter avatar for the typed name while no image has been picked
    private void updateAvatar(String text) {
        // An empty name or an already picked image brings back the default icon first, then
        // showSelectedImage puts the picked image over it, so a picked image always wins over the
        // letter avatar.
        if (text.length() == 0 || !TextUtils.isEmpty(imagePath)) {
            thumbnail.setImageResource(isBroadcast ? R.drawable.ic_broadcast : R.drawable.ic_groups);
            showSelectedImage();
            return;
        }
        // ColorGenerator.MATERIAL derives the color from the key, so every name starting with the
        // same character gets the same color, for example "Team" and "Tigers" share one.
        TextDrawable drawable = TextDrawable.builder().buildRound(text,
                ColorGenerator.MATERIAL.getColor(String.valueOf(text.charAt(0))));
        thumbnail.setImageDrawable(drawable);
    }

    private void saveGroupImage(String groupId) {
        // Runs after the server has created the group: it shows the picked image, then uploads it
        // as the group icon, reporting back to onAction and the upload callbacks.
        try {
            if (imagePath == null) {
                return;
            }
            // ImageLoader receives the group id, the local path and the thumbnail view.
            ImageLoader.load(groupId, imagePath, thumbnail);
            groupInfo = ContactStore.findById(groupId);
            groupRequest = ProfileUploader.getInstance(groupInfo);
            // An uploader for this group that is already running is left alone rather than
            // restarted with new settings.
            if (groupRequest.isRunning()) {
                return;
            }
            groupRequest.setFilePath(imagePath);
            groupRequest.setTimestamp(AppUtils.getTimestamp());
            groupRequest.setActionCallback(CreateGroupFragment.this);
            groupRequest.setUploadCallback(CreateGroupFragment.this);
            groupRequest.start();
        } catch (Exception e) {
            // Any failure here, including a missing stored group, is only printed; the caller
            // still goes on to the home screen.
            e.printStackTrace();
        }
    }

    /**
     * Seeds the shared selection map from members passed in the arguments so they appear
     * pre-checked in the picker; it needs selectedUserIds to exist already, which onCreate
     * ensures.
     */
    private void loadSelectedIds() {
        if (selectedMembers != null) {
            for (UserDetails user : selectedMembers) {
                selectedUserIds.put(user.getUserId().hashCode(), true);
            }
        }
    }

    private void showSelectedImage() {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // Uri.fromFile builds the uri directly from the path, so reading the file is left to
        // setImageURI.
        Uri uri = Uri.fromFile(new File(imagePath));
        if (uri == null) {
            return;
        }
        thumbnail.setImageURI(uri);
    }

    /**
     * Validates the subject and creates the group.
     */
    private void createGroup() {
        try {
            // validateSubject returns true when the name is blank, so a true result stops creation
            // after its toast.
            if (validateSubject()) {
                return;
            }
            // Checked before anything is sent so the user sees a toast instead of a task that
            // cannot reach the server.
            if (!AppUtils.isNetworkAvailable(getAppContext())) {
                AppUtils.showToast(getAppContext(), R.string.network_connection_not_available);
                return;
            }
            final UserSession session = UserSession.getInstance();
            // Refreshes the session first so buildGroupInfo reads the current user id and org id.
            session.refreshSession(FragmentLauncher.getAppContext());
            startGroupCreation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void startGroupCreation() {
        try {
            // The task gets a fully built ContactStore and posts its result on the main looper,
            // which lets onResult touch views directly.
            GroupCreateTask task = new GroupCreateTask(getAppContext(), buildGroupInfo());
            task.setCallback(this);
            task.setLooper(Looper.getMainLooper());
            task.execute();
            // Controls stay disabled until onResult re-enables them, so the name, icon and members
            // cannot change while the request is in flight.
            setControlsEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateMemberVisibility() {
        if (getView() == null) {
            return;
        }
        // Broadcast lists hide both the add-member row and the member list; the members are still
        // sent by buildGroupInfo.
        getView().findViewById(R.id.addMemberLayout)
                .setVisibility(isBroadcast ? View.GONE : View.VISIBLE);
        selectedMembersList.setVisibility(isBroadcast ? View.GONE : View.VISIBLE);
    }

    private void showAddMemberPicker() {
        // The picker keeps this fragment as its target so its done action can call setMembers
        // here; it is added to the back stack so back returns to this screen.
        AddMembersFragment fragment = AddMembersFragment.newInstance();
        fragment.setTargetFragment(this, 0);
        FragmentLauncher.launch(TAG, R.id.container, fragment, getActivity(), true);
    }

    /**
     * Returns true when the subject is invalid, meaning blank, after showing a toast worded for
     * group or broadcast.
     */
    private boolean validateSubject() {
        if (AppUtils.isBlank(groupNameEdit.getText().toString())) {
            AppUtils.showToast(getAppContext(),
                    isBroadcast ? R.string.provide_broadcast_subject_text
                            : R.string.provide_group_subject_text);
            return true;
        }
        return false;
    }

    private void addTextWatcher() {
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counter is 25 minus the raw length including spaces: 10 characters shows 15, and
                // 30 characters shows -5 because nothing here clamps or blocks input.
                int remaining = 25 - s.length();
                characterCount.setText(String.valueOf(remaining));
                // The avatar gets the trimmed text, so a name of only spaces counts as empty and
                // shows the default icon.
                updateAvatar(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Assembles the request payload; the group id is a client timestamp, so every member record
     * carries that same id, not the id the server later returns in onResult.
     */
    private ContactStore buildGroupInfo() {
        ContactStore groupStore = new ContactStore();
        groupStore.name = groupNameEdit.getText().toString();
        groupStore.broadcast = isBroadcast;
        groupStore.groupId = AppUtils.getTimestamp();
        groupStore.creatorKey = AppUtils.getPreference(FragmentLauncher.getAppContext(), "");
        groupStore.userId = UserSession.getInstance().getUserId();
        groupStore.orgId = UserSession.getInstance().getOrgId();
        ArrayList<ContactRecord> recordList = new ArrayList<>();
        // One ContactRecord per selected member, keyed by phone number with the member's name as
        // the display name; an empty list yields a group with no members.
        for (UserDetails user : selectedMembers) {
            ContactRecord record = ContactRecord.create(user.phoneNumber, groupStore.groupId);
            record.displayName = user.name;
            recordList.add(record);
        }
        groupStore.members = recordList;
        return groupStore;
    }

    @Override
    public void onMembersChanged() {
        Logger.d(TAG + ", onDeleteMember() ");
        ArrayList<UserDetails> members = collectAdapterMembers();
        if (members == null) {
            return;
        }
        selectedMembers.clear();
        selectedMembers.addAll(members);
    }

    /**
     * Returns null when the adapter does not exist yet so the caller leaves everything untouched;
     * otherwise it clears selectedUserIds and refills it from the adapter, so the picker reopens
     * with exactly the remaining members checked.
     */
    private ArrayList<UserDetails> collectAdapterMembers() {
        if (memberAdapter == null) {
            return null;
        }
        ArrayList<UserDetails> members = new ArrayList<>();
        int length = memberAdapter.getCount();
        selectedUserIds.clear();
        for (int i = 0; i < length; ++i) {
            UserDetails user = (UserDetails) memberAdapter.getItem(i);
            members.add(user);
            selectedUserIds.put(user.getUserId().hashCode(), true);
        }
        return members;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imagePicker = ImagePicker.create(this);
        // The adapter is built here, after onCreateView has bound the list and onCreate has made
        // sure selectedMembers is not null.
        memberAdapter = new MemberAdapter(getActivity(), selectedMembers, this);
        selectedMembersList.setAdapter(memberAdapter);
        showSelectedImage();
        updateMemberVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 100 and 103 hand a picked image to the picker, 106 returns the cropped image path
        switch (requestCode) {
            case 100:
                try {
                    // Both the camera-style path and the gallery path end in a crop into the
                    // "group" folder, whose result comes back as request 106.
                    pickedImageUri = imagePicker.getImageUri();
                    imagePicker.setFolderName("group");
                    imagePicker.cropImage(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 103:
                try {
                    // Without an intent there is no picked uri to crop, so the flow ends here.
                    if (data == null) {
                        return;
                    }
                    pickedImageUri = data.getData();
                    imagePicker.setImageUri(pickedImageUri);
                    imagePicker.setFolderName("group");
                    imagePicker.cropImage(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 106:
                try {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The cropped file path becomes imagePath, which also stops updateAvatar
                        // from replacing the picture with a letter avatar.
                        imagePath = extras.getString("cropped-image-path");
                        Uri uri = Uri.fromFile(new File(imagePath));
                        thumbnail.setImageURI(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click opens the picker or a new screen, so it does not
        // cover them.
        AppUtils.hideKeyboard(getActivity(), groupNameEdit.getWindowToken());
        switch (v.getId()) {
            case R.id.thumbnail_icon:
                Logger.d(TAG + ", onClick(), Thumbnail icon");
                imagePicker.showPicker(getActivity(), this);
                break;
            case R.id.addMember:
                Logger.d(TAG + ", onClick(), Add member icon");
                showAddMemberPicker();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard up for typing the name; the picker switches to adjust-pan when it is
        // created.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Order matters: arguments first, then the null default, then a fresh shared map, then
        // seeding it and setting the title, which depends on isBroadcast.
        readArguments();
        if (selectedMembers == null) {
            selectedMembers = new ArrayList<>();
        }
        selectedUserIds = new SparseBooleanArray();
        loadSelectedIds();
        updateTitle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.create_item_menu, menu);
        // Kept so setControlsEnabled can disable create while a request is running.
        createMenuItem = menu.findItem(R.id.menu_create);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_group_layout, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before any menu action, including back.
        AppUtils.hideKeyboard(getActivity(), groupNameEdit.getWindowToken());
        Logger.d(TAG + ", onOptionsItemSelected(), " + AppUtils.describeMenuItem(item, true));
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through the activity's back handling, so with a back stack it pops to
                // the previous screen.
                getActivity().onBackPressed();
                return true;
            case R.id.menu_create:
                createGroup();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any "selected" subtitle the picker left behind when returning to this screen, and
        // refreshes the menu for this fragment.
        setToolbarSubtitle("");
        ((HostActivity) getActivity()).refreshOptionsMenu();
    }

    @Override
    public void onResult(ActionItem error, Object result, ContactActionResult action) {
        try {
            setControlsEnabled(true);
            if (error != null) {
                AppUtils.showToast(getActivity(),
                        isBroadcast ? getString(R.string.could_not_create_broadcast)
                                : getString(R.string.could_not_create_group));
                return;
            }
            // A null result with no error returns with the controls enabled and the screen still
            // open.
            if (result == null) {
                return;
            }
            try {
                JSONObject resultJson = new JSONObject(result.toString());
                // The server's groupID names the group the icon is uploaded to; a JSON parse
                // failure skips the upload but still continues to the home screen.
                String groupId = (String) AppUtils.getValue(resultJson, "groupID");
                saveGroupImage(groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success always leaves this flow: home is launched and the host activity finished,
            // while any icon upload keeps reporting to this fragment's callbacks.
            MainActivity.launchHome(getAppContext());
            finishActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadSuccess(ApiResult data) {
        // Only meaningful after saveGroupImage found the stored group; otherwise the upload result
        // is ignored.
        if (groupInfo == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data.getBody());
            // The server's image date is stored on the group; when it is missing or unparsable, a
            // value from preferences is used instead so the field is not left null.
            groupInfo.photoUpdateDate = (String) AppUtils.getValue(object,
                    "imageUpdateDate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (groupInfo.photoUpdateDate == null) {
            groupInfo.photoUpdateDate = AppUtils.getPreference(FragmentLauncher.getAppContext(), "");
        }
        // The group is saved and refreshed before the activity check, so the stored data is
        // updated even when this fragment is detached.
        groupInfo.save();
        GroupService.getInstance().refreshGroup(groupInfo.groupId);
        String folder = ImagePicker.getFolder("group").getAbsolutePath();
        if (getActivity() == null) {
            return;
        }
        // The new image is fetched into the "group" folder only while the fragment still has an
        // activity.
        ImageLoader.load(groupInfo.imageUrl, folder, null);
    }

    @Override
    public void onAction(ActionData actionData, ActionItem error) {
        // Called after an action ends; a null error means success, which onUploadSuccess already
        // handles.
        if (error == null) {
            return;
        }
        try {
            AppUtils.showToast(getAppContext(), R.string.group_icon_update_failed);
            // On failure the image at the action's path is evicted from the cache and deleted from
            // disk if it exists, so no stale icon is shown for the group.
            App.getCache().evict(actionData.getPath());
            File imageFile = AppUtils.getFile(actionData.getPath());
            if (imageFile == null || !imageFile.exists()) {
                return;
            }
            imageFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadProgress(ApiResult apiResult) {
    }

    /**
     * Called by the picker's done action; both the working list and the adapter take the new
     * members, replacing any earlier ones rather than adding to them.
     */
    public void setMembers(ArrayList<UserDetails> list) {
        selectedMembers.clear();
        selectedMembers.addAll(list);
        memberAdapter.setMembers(list);
    }

    /**
     * Sets the title according to isBroadcast, through whichever of the two known host activity
     * types is present; any other host gets no title.
     */
    public void updateTitle() {
        int titleResId = isBroadcast ? R.string.menu_new_broadcast_list
                : R.string.menu_new_group;
        if (getActivity() instanceof CommonActivity) {
            ((CommonActivity) getActivity()).setTitleRes(titleResId);
        } else if(getActivity() instanceof CloneGroupActivity) {
            ((CloneGroupActivity) getActivity()).setToolbarTitle(titleResId);
        }
    }

    /**
     * Contact picker shown on top of the create screen; it loads contacts of the user's org
     * through a CursorLoader, groups them by first letter, filters them from the search box and
     * hands the checked ones back to its target fragment.
     */
    public static class AddMembersFragment extends BaseFragment
            implements LoaderManager.LoaderCallbacks, Filter.FilterListener, ContactsAdapter.SelectionListener {
        public static final String TAG = "AddMembersFragment";
        /**
         * Letter buckets in the order set by LETTER_COMPARATOR; it is filled once contacts load
         * and its emptiness decides the empty view and whether done is enabled.
         */
        private TreeMap<String, ArrayList<UserDetails>> contactsByLetter = new TreeMap<>(
                ContactListBuilder.LETTER_COMPARATOR);
        private ContactsAdapter contactsAdapter;
        private IndexableListView contactsList;
        private EditText searchEditText;
        private TextView emptyView;
        private TextView emptyTextView;
        private ImageButton deleteButton;

        public static AddMembersFragment newInstance() {
            return new AddMembersFragment();
        }

        /**
         * Groups users by the lowercase first letter of their name; blank names and names starting
         * with a non-letter share the "" bucket. For example "alice", "Bob" and "42 Desk" go to
         * "a", "b" and "".
         */
        private void loadContacts(Cursor data) {
            try {
                Map<String, ArrayList<UserDetails>> contacts = new LinkedHashMap<String, ArrayList<UserDetails>>();
                if (data != null && data.moveToFirst()) {
                    do {
                        UserDetails user = UserDetails.fromCursor(data);
                        if (user == null) {
                            // In a do-while, continue jumps to the moveToNext condition, so a row
                            // that gives no user is skipped without stopping the loop.
                            continue;
                        }
                        String prefix = AppUtils.isBlank(user.name) ? ""
                                : String.valueOf(user.name.charAt(0)).toLowerCase();
                        if(TextUtils.isEmpty(prefix) || !Character.isLetter(prefix.charAt(0))){
                            prefix = "";
                        }
                        if (contacts.containsKey(prefix)) {
                            contacts.get(prefix).add(user);
                        } else {
                            ArrayList<UserDetails> list = new ArrayList<UserDetails>();
                            list.add(user);
                            contacts.put(prefix, list);
                        }
                    } while (data.moveToNext());
                }
                // The insertion-ordered map is copied into the sorted TreeMap, which the adapter
                // then shows in comparator order.
                contactsByLetter.putAll(contacts);
                contactsAdapter.setItems(contactsByLetter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void bindViews(View view) {
            searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
            searchEditText.setTypeface(FontUtils.getTypeface(getAppContext()));
            searchEditText.addTextChangedListener(searchWatcher);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_button);
            searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            emptyView = (TextView) view.findViewById(R.id.emptyElement);
            emptyTextView = (TextView) view.findViewById(R.id.txtEmptyElement);
            // Clearing the search also hides the clear button and turns the letter index back on,
            // since the index is only usable on the unfiltered list.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("AddGroupMemberFragment , onClick(), delete button");
                    searchEditText.setText("");
                    deleteButton.setVisibility(View.GONE);
                    contactsList.setIndexEnabled(true);
                }
            });
            contactsList = (IndexableListView) view.findViewById(R.id.multi_choice_list);
        }

        private TextWatcher searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton(s.toString());
                // The fast letter index is shown only while the search box is empty; each change
                // reruns the adapter's filter, which ends in onFilterComplete.
                contactsList.setIndexEnabled(TextUtils.isEmpty(s));
                if (s != null) {
                    contactsAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        /**
         * Flips the clear button only when its state must change: hidden once the text is empty,
         * shown once there is text.
         */
        private void updateClearButton(String text) {
            if (deleteButton.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(text)) {
                    deleteButton.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(text)) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }

        private void setupAdapter() {
            // The adapter receives the static selection map, so members already on the create
            // screen start out checked.
            contactsAdapter = new ContactsAdapter(getActivity(), selectedUserIds);
            contactsAdapter.setFilterListener(this);
            contactsAdapter.setSelectionListener(this);
            contactsList.setAdapter(contactsAdapter);
            contactsList.setFastScrollEnabled(true);
            contactsList.setOrientation(orientation);
        }

        private void startContactsLoader() {
            // initLoader reuses a loader that already exists with this id instead of starting a
            // new query, and results arrive in onLoadFinished.
            getLoaderManager().initLoader(9, null, this);
        }

        private void updateEmptyView() {
            if (contactsList == null || emptyView == null) {
                return;
            }
            // Two different empty states: no contacts loaded at all, or contacts exist but the
            // current search matches none.
            if (contactsByLetter.isEmpty()) {
                emptyView.setText(getString(R.string.you_have_no_contacts));
                contactsList.setEmptyView(emptyView);
            } else if (contactsAdapter.isEmpty()) {
                emptyTextView.setText(getString(R.string.no_people_found));
                contactsList.setEmptyView(emptyTextView);
            }
        }

        /**
         * Update toolbar subtitle
         */
        private void setToolbarSubtitle(String subtitle) {
            Toolbar toolbar = null;
            if (getActivity() instanceof CommonActivity) {
                toolbar = ((CommonActivity) getActivity()).toolbar;
            } else if (getActivity() instanceof CloneGroupActivity) {
                toolbar = ((CloneGroupActivity) getActivity()).toolbar;
            } else {
                return;
            }
            toolbar.setSubtitle(subtitle);
        }

        /**
         * Shows the count as the toolbar subtitle, for example 3 gives the formatted "xx_selected"
         * text with 3, and 0 clears it.
         */
        @Override
        public void onSelectionCountChanged(int count) {
            try {
                String subtitle = count > 0 ? String.format(
                        getString(R.string.xx_selected), count)
                        : "";
                setToolbarSubtitle(subtitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setupAdapter();
            startContactsLoader();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // The list's orientation follows the new configuration and it is redrawn so the index
            // matches the new layout.
            contactsList.setOrientation(newConfig.orientation);
            contactsList.invalidate();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Pans the window instead of resizing it while the search keyboard is up.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            OrgInfo orgInfo = OrgInfo.from(getAppContext());
            // A missing org id becomes an empty string so the selection arguments never hold null.
            String orgId = TextUtils.isEmpty(orgInfo.getOrgId()) ? "" : orgInfo.getOrgId();
            // Keeps rows with a user id other than the current user's, in the same org, with
            // deletedDate 0 and roleId other than 100, plus the provider's own clause.
            String selection = "userId is not null AND userId" + " !=?" + " AND orgID" + " =?"
                    + " AND deletedDate" + " = 0" + " AND roleId != 100"
                    + " AND "
                    + DatabaseContract.ContactsProvider.SELECTION_CLAUSE;
            // When the restricted list is on, the ids from FeatureFlags are pasted into an IN
            // list, narrowing the result further.
            if(FeatureFlags.isRestrictedListEnabled()) {
                selection += " AND userId IN ("
                        + FeatureFlags.getRestrictedUserIds() + ")";
            }
            String[] selectionArgs = new String[] { UserSession.getInstance().getUserId(), orgId};
            // Rows come sorted by name ignoring case, so the buckets fill in alphabetical order.
            return new CursorLoader(getActivity(), DatabaseContract.ContactsProvider.CONTENT_URI, null,
                    selection, selectionArgs, "LOWER(name) ASC"
            );
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.done_item_menu, menu);
            // Done stays disabled until at least one contact has loaded.
            menu.findItem(R.id.menu_done).setEnabled(
                    contactsByLetter != null && !contactsByLetter.isEmpty());
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.multi_choice_participation_list_layout,
                    container, false);
            bindViews(rootView);
            return rootView;
        }

        @Override
        public void onFilterComplete(int count) {
            updateEmptyView();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The raw loader callback casts the data to a Cursor and forwards it.
            onContactsLoaded(loader, (Cursor) data);
        }

        public void onContactsLoaded(Loader<Cursor> loader, Cursor cursor) {
            // Results that arrive while the fragment is not visible are dropped, and the letter
            // map stays empty.
            if (!isVisible())
                return;
            if (contactsAdapter != null) {
                loadContacts(cursor);
            }
            updateEmptyView();
            ((HostActivity) getActivity()).refreshOptionsMenu();
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            Logger.d(TAG + ", onOptionsItemSelected(), "
                    + AppUtils.describeMenuItem(item, true));
            switch (item.getItemId()) {
                case R.id.menu_done:
                    // Only a CreateGroupFragment target receives the selection; with any other
                    // target, done just goes back.
                    BaseFragment fragment = (BaseFragment) getTargetFragment();
                    if (fragment instanceof CreateGroupFragment) {
                        ArrayList<UserDetails> contacts = contactsAdapter.getSelectedMembers();
                        // A null or empty selection keeps the picker open, so the create screen
                        // never receives an empty list from here.
                        if (contacts == null) {
                            return true;
                        }
                        if (contacts.isEmpty()) {
                            return true;
                        }
                        ((CreateGroupFragment) fragment).setMembers(contacts);
                    }
                    getActivity().onBackPressed();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
            return true;
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            // Runs on each menu refresh and applies the same rule as onCreateOptionsMenu, enabling
            // done once contacts have loaded.
            menu.findItem(R.id.menu_done).setEnabled(
                    contactsByLetter != null && !contactsByLetter.isEmpty());
            super.onPrepareOptionsMenu(menu);
        }

        @Override
        public void onResume() {
            super.onResume();
            ((HostActivity) getActivity()).refreshOptionsMenu();
        }
    }
}
