/*
 * Shows one profile photo full screen: the signed-in user's, a contact's, a group's, or a picture
 * from a media message. onCreate reads the bundle that createArguments or createArgumentsWithTime
 * built, and onActivityCreated then picks a display path: a media file or an alert, a group path
 * that shows the local file or downloads it, or a user path that also downloads again when the
 * stored update date is later than the download date. Downloads run on an ImageDownloaderTask that
 * calls back into this fragment. Replacing the own or group photo goes through ImagePicker and
 * onActivityResult: pick, crop, copy into the "Profile Pictures" folder, then upload through the
 * shared ProfileUploader, whose success callback records the new path and date and redraws through
 * the handler.
 */
package com.synomex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.HostActivity;
import com.synomex.UserProfileActivity;
import com.synomex.ViewContactActivity;
import com.synomex.constants.AppConstants;
import com.synomex.download.ActionData;
import com.synomex.download.ApiResult;
import com.synomex.download.DownloadRequest;
import com.synomex.download.ImageDownloaderTask;
import com.synomex.listeners.ImageDownloadListener;
import com.synomex.listeners.UploadCallback;
import com.synomex.images.PlaceholderImageLoader;
import com.synomex.media.ProfileUploader;
import com.synomex.models.ActionItem;
import com.synomex.model.ContactRepository;
import com.synomex.core.ContactStore;
import com.synomex.core.UserSession;
import com.synomex.service.ContactService;
import com.synomex.preferences.SessionManager;
import com.synomex.utils.AppUtils;
import com.synomex.utils.BitmapUtils;
import com.synomex.utils.FileHelper;
import com.synomex.utils.FragmentLauncher;
import com.synomex.utils.ImagePicker;
import com.synomex.utils.IntentUtils;
import com.synomex.utils.Logger;
import com.synomex.widgets.TouchImageView;
import com.pakguardresident.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

/**
 * Profile photo fragment for both type of user.
 * Desc :- Show the full screen  profile pic for loged in/ contact user.
 */
public class ProfilePhotoFragment extends BaseFragment implements ImageDownloadListener, UploadCallback, BaseFragment.ActionCallback{

    /**
     * Static fields
     */
    public static final String TAG = "ProfilePhotoFragment";

    /**
     * Arguments
     */
    private String profilePhotoUri;
    private String phoneNumber;
    private String userId;
    /**
     * Key of the stored photo. When it is empty, no photo was ever set, so a missing local file
     * ends with the placeholder and no download.
     */
    private String profileKey;
    /**
     * Thumbnail URL that showLoadingPlaceholder hands to the placeholder loader while the full
     * picture is missing or downloading.
     */
    private String thumbUrl;
    /**
     * When not empty, the picture comes from a media message: the file is shown as is, editing is
     * hidden, and sharing goes by this id.
     */
    private String mediaId;
    private String caption;
    /**
     * Used for the toolbar title, the placeholder, the download request name and the message info
     * line; updateTitle may overwrite it.
     */
    private String userName;

    private TextView messageInfoView;
    private TextView captionView;
    private TextView targetNameView;
    private RelativeLayout bottomLayout;

    /**
     * Created in onActivityCreated and kept across the picker and crop round trips, because case
     * 100 reads the image URI back from it.
     */
    ImagePicker photoPicker;
    /**
     * Last bitmap that displayImage decoded; onDestroyView recycles it.
     */
    Bitmap bitmap = null;

    /**
     * Bound to the looper of the thread that constructed the fragment; callbacks post their view
     * updates through it.
     */
    final Handler handler = new Handler();

    SessionManager sessionManager;
    ContactService contactService;
    ImageDownloaderTask downloadTask;

    /**
     * When true, userId holds a group id, and downloads, uploads, sharing and the target name all
     * use the group variants.
     */
    private boolean isGroup;
    private boolean isPublic;
    /**
     * Time of the source message; 0 means none, which hides the bottom info bar.
     */
    private long messageTime = 0L;

    /**
     * Shared uploader instance taken in startUpload or startGroupUpload.
     */
    private ProfileUploader profileUploader;
    private ProgressBar progressBar;
    private TouchImageView profileImageView;
    private Uri imageUri;

    /**
     * Keys here are the ones onCreate reads back. messageTime and caption are left out, so they
     * default to 0 and null there.
     */
    public static Bundle createArguments(String photoUri, String userId, String userName, String profileKey, String thumbUrl, boolean isGroup, boolean isPublic, String mediaId) {
        Bundle fragmentArgument = new Bundle();
        fragmentArgument.putString("profilePhotoUri", photoUri);
        fragmentArgument.putString("extra_user_id", userId);
        fragmentArgument.putString("extra_user_name", userName);
        fragmentArgument.putString("extra_profile_key", profileKey);
        fragmentArgument.putString("extra_profile_thumb_url", thumbUrl);
        fragmentArgument.putBoolean("extra_is_group", isGroup);
        fragmentArgument.putBoolean("extra_is_public", isPublic);
        fragmentArgument.putString("extra_media_Id", mediaId);
        return fragmentArgument;
    }


    /**
     * Same bundle as createArguments plus messageTime and caption, which turn on the bottom info
     * bar and the caption text.
     */
    public static Bundle createArgumentsWithTime(String photoUri, String userId, String userName, String profileKey, String thumbUrl, boolean isGroup, boolean isPublic, String mediaId,
                                                 long messageTime, String caption) {

        Bundle fragmentArgument = new Bundle();
        fragmentArgument.putString("profilePhotoUri", photoUri);
        fragmentArgument.putString("extra_user_id", userId);
        fragmentArgument.putString("extra_user_name", userName);
        fragmentArgument.putString("extra_profile_key", profileKey);
        fragmentArgument.putString("extra_profile_thumb_url", thumbUrl);
        fragmentArgument.putBoolean("extra_is_group", isGroup);
        fragmentArgument.putBoolean("extra_is_public", isPublic);
        fragmentArgument.putString("extra_media_Id", mediaId);
        fragmentArgument.putLong("messageTime", messageTime);
        fragmentArgument.putString("caption", caption);
        return fragmentArgument;
    }


    /**
     * Besides building the fragment, this already adds it to R.id.container through
     * FragmentLauncher, so the fragment returned is live.
     */
    public static ProfilePhotoFragment newInstance(Context context, String photoUri, String userId, String userName, String profileKey, String thumbUrl, boolean isGroup, boolean isPublic, String mediaId) {
        ProfilePhotoFragment fragment = new ProfilePhotoFragment();
        Bundle arguments = createArguments(photoUri, userId, userName, profileKey, thumbUrl, isGroup, isPublic, mediaId);
        fragment.setArguments(arguments);
        FragmentLauncher.addFragment(TAG, R.id.container, fragment, context, true);
        return fragment;
    }


    /**
     * Must run before any display method touches the views; onCreateView calls it, and that
     * happens before onActivityCreated.
     */
    private void bindViews(View view) {
        profileImageView = (TouchImageView) view.findViewById(R.id.full_user_profile_image_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_view);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottomViewLayout);
        messageInfoView = (TextView) view.findViewById(R.id.messageInfo);
        captionView = (TextView) view.findViewById(R.id.captionTv);
        targetNameView = (TextView) view.findViewById(R.id.targetNameTv);
    }

    /**
     * Desc :- Display the profile pic.
     */
    private void loadPhoto(String photoPath, String userId) {

        //we always need the user id
        if (userId == null) {
            return;
        }

        // With no local file, the placeholder is shown. An empty profileKey means there is nothing
        // to fetch, so only the spinner is hidden.
        if (photoPath == null || !FileHelper.exists(photoPath)) {
            showLoadingPlaceholder();
            //the photo is not on sd card, check if it was set at least
            if (TextUtils.isEmpty(profileKey)) {
                progressBar.setVisibility(View.GONE);
            } else {
                startDownload();
            }

            return;
        }

        // The own profile takes both dates from UserSession; any other user takes them from
        // ContactRepository, keyed by userId.
        String photoUpdateDateString = null, photoDownloadDateString = null;

        if (isOwnProfile()) {
            UserSession session = UserSession.getInstance();
            photoUpdateDateString = session.getPhotoUpdateDate();
            photoDownloadDateString = session.getPhotoDownloadDate();
        } else {
            photoUpdateDateString = ContactRepository.getPhotoUpdateDate(App.getInstance().getApplicationContext(), userId);
            photoDownloadDateString = ContactRepository.getPhotoDownloadDate(App.getInstance().getApplicationContext(), userId);
        }

        // Both dates must be present and both must parse; otherwise the local file is shown
        // without a freshness check.
        if (!TextUtils.isEmpty(photoUpdateDateString) && !TextUtils.isEmpty(photoDownloadDateString)) {

            Date photoUpdatedDate = AppUtils.parseDate(photoUpdateDateString);
            Date photoDownloadedDate = AppUtils.parseDate(photoDownloadDateString);

            if (photoUpdatedDate != null && photoDownloadedDate != null) {
                // If the photo was changed after the last download, compareTo gives a value above
                // 0 and a fresh download starts. Equal dates give 0, and the cached file is shown.
                if (photoUpdatedDate.compareTo(photoDownloadedDate) > 0) {
                    //photo was updated by user
                    Logger.d("photoUpdatedDate is greater than photoDownloadDateDate");
                    showLoadingPlaceholder();
                    startDownload();

                    return;
                }
            }
        }

        displayImage(photoPath);
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies src into dst. Any exception during the copy returns false, and dst may be left partly
     * written. An IOException from the closes in finally still propagates. The close of inChannel
     * is repeated in finally, and closing an already closed channel has no effect.
     */
    private boolean copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            // Opening dst first creates or truncates it, so a missing src still leaves an empty
            // dst behind; an open failure is caught below and returns false.
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel = new FileInputStream(src).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inChannel.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Same as loadPhoto without the date check; onActivityCreated uses it for groups, so a group
     * photo on disk is never downloaded again here.
     */
    private void showPhotoOrPlaceholder(String photoPath, String userId) {

        //we always need the user id
        if (userId == null) {
            return;
        }

        if (photoPath == null || !FileHelper.exists(photoPath)) {
            showLoadingPlaceholder();
            //the photo is not on sd card, check if it was set at least
            if (TextUtils.isEmpty(profileKey)) {
                progressBar.setVisibility(View.GONE);
            } else {
                startDownload();
            }
            return;
        }

        displayImage(photoPath);
    }


    /**
     * Show the bitmap on the UI thread.
     */
    private void showBitmapAsync(String photoPath, String cacheKey) {

        // When the fragment is hidden nothing is posted, so the stored path and date update but
        // the view keeps its uploading look.
        if (!isVisible()) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                setProgressVisible(false);

                // The loader sets the picture by cache key, and displayImage below then decodes
                // the same file at half the screen size. If that decode yields a bitmap, it
                // replaces what the loader set.
                ImageLoader.load(cacheKey, photoPath, profileImageView);
                profileImageView.setAlpha(1f);
                profileImageView.setClickable(true);

                displayImage(photoPath);
            }
        });
    }

    private void displayImage(String filePath) {
        try {
            // Decode bounds are half the display: a 1080×1920 screen gives a width of 540 and a
            // height of 960 for sampling.
            DisplayMetrics displaymetrics = AppUtils.getDisplayMetrics(getActivity());
            int height = displaymetrics.heightPixels / 2;
            int width = displaymetrics.widthPixels / 2;
            bitmap = BitmapUtils.decodeSampledBitmap(filePath, width, height, BitmapUtils.ScaleType.FIT);
            // A null decode leaves whatever picture the view already had.
            if (bitmap != null) {
                profileImageView.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Desc :- start profile photo upload task.
     */
    private void startUpload(String localFilePath) {
        try {
            profileUploader = ProfileUploader.getInstance();

            // While an upload is running this call does nothing: the new path is not uploaded and
            // no callback is registered from here.
            if (!profileUploader.isRunning()) {
                profileUploader.setFilePath(localFilePath);
                // Every setting is made before start(), which launches the upload with them.
                profileUploader.setAuthToken(AppUtils.getAuthToken());
                profileUploader.setActionCallback(this);
                profileUploader.setUploadCallback(this);
                profileUploader.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Desc :- start group profile upload task.
     */
    private void startGroupUpload(String localFilePath) {
        try {
            // Group uploads take an uploader instance for the group record found by userId.
            profileUploader = ProfileUploader.getInstance(ContactStore.findById(userId));

            if (!profileUploader.isRunning()) {
                profileUploader.setFilePath(localFilePath);
                profileUploader.setAuthToken(AppUtils.getAuthToken());
                profileUploader.setActionCallback(this);
                profileUploader.setUploadCallback(this);
                profileUploader.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Desc:- Update the message info.
     */
    private void updateMessageInfo() {
        // The bar is visible only when messageTime is above 0, but the text is set either way.
        bottomLayout.setVisibility(messageTime > 0 ? View.VISIBLE : View.GONE);
        // userName here is whatever updateTitle left. For the own profile without a media id that
        // is the profile photo title string, not the person's name.
        messageInfoView.setText(userName + " , " + FragmentLauncher.formatDate(messageTime));
    }

    /**
     * Desc :- Update the caption text.
     */
    private void updateCaption() {
        captionView.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
        captionView.setText(caption);
    }

    /**
     * Update target contact name
     */
    private void updateTargetName() {
        targetNameView.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        // For groups the name is looked up by the group id; otherwise the text is cleared.
        targetNameView.setText(isGroup ? ContactStore.getName(App.getInstance().getApplicationContext(), userId) : "");
    }

    /**
     * Desc :- Update the title based on the current user chat user type.
     */
    private void updateTitle() {
        // The own photo, when not from a media message, gets a fixed title. This also overwrites
        // userName, which the placeholder and the download request use later.
        if (isOwnProfile() && !hasMediaId()) {
            userName = getResources().getString(R.string.profile_photo);
        }

        if (userName == null) {
            userName = "";
        }

        // The host must be ViewContactActivity or UserProfileActivity, because the else branch
        // casts to the latter.
        if (getActivity() instanceof ViewContactActivity) {
            ((ViewContactActivity) getActivity()).setToolbarTitle(userName);
        } else {
            ((UserProfileActivity) getActivity()).setToolbarTitle(userName);
        }
    }

    /**
     * Desc :- Display the media or alert message.
     */
    private void displayMediaOrAlert() {
        // A media message picture is never downloaded. If its file is gone, the alert's button
        // goes back out of this screen.
        boolean exist = FileHelper.exists(profilePhotoUri);
        if (!exist) {
            AppUtils.showAlert(getActivity(), R.string.alert_media_file_does_not_exist, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                    dialog.dismiss();
                }
            });
            return;
        }

        displayImage(profilePhotoUri);
    }


    /**
     * Desc:- Init the contact service for request and responses.
     */
    private void initContactService() {
        contactService = ContactService.getInstance(getActivity());
    }


    /**
     * Show profile pic placeholder with background
     */
    private void showLoadingPlaceholder() {
        // The loading look is the thumbnail or name placeholder at 0.8 opacity with the spinner
        // on; onPhotoReady and onDownloadFailed restore full opacity.
        PlaceholderImageLoader imageLoader = new PlaceholderImageLoader(getAppContext());
        imageLoader.load(thumbUrl, userName, profileImageView);
        profileImageView.setAlpha(0.8f);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Desc :- Start downloading of profile picture
     */
    private void startDownload() {
        DownloadRequest request = null;

        // Group requests carry the id as a group id and all others carry it as a user id; the
        // requests differ in nothing else.
        if (isGroup) {
            request = createGroupDownloadRequest();
        } else {
            request = createDownloadRequest();
        }

        // The task gets the image view and this fragment as its listener, which receives
        // onPhotoReady, onPhotoUrlReceived and onDownloadFailed.
        downloadTask = new ImageDownloaderTask(profileImageView, this);
        // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool lets
        // this download run beside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } else {
            downloadTask.execute(request);
        }
    }


    /**
     * Desc :- Create the Download Request
     */
    private DownloadRequest createDownloadRequest() {
        //building the download request
        DownloadRequest request = new DownloadRequest();

        // Stored under the app's base folder in the profile photos subfolder of the storage path.
        request.setFolder(AppConstants.Folders.BASE + File.separator + AppConstants.Folders.PROFILE_PHOTOS);
        request.setStoragePath(AppUtils.getStoragePath());
        request.setName(userName);
        request.setUserId(userId);
        request.setProfileKey(profileKey);

        return request;
    }

    private DownloadRequest createGroupDownloadRequest() {

        //building the download request
        DownloadRequest request = new DownloadRequest();
        request.setFolder(AppConstants.Folders.BASE + File.separator + AppConstants.Folders.PROFILE_PHOTOS);
        request.setStoragePath(AppUtils.getStoragePath());
        request.setName(userName);
        request.setGroupId(userId);
        request.setProfileKey(profileKey);

        return request;
    }


    /**
     * Desc :- share the profile pic media content with other application.
     */
    private void shareProfilePhoto() {
        // A media message picture is shared by its media id; anything else needs a local path for
        // the user or group.
        if (hasMediaId()) {

            IntentUtils.shareMedia(getActivity(), mediaId);
            //meaning we are here from a media message
        } else {
            if (TextUtils.isEmpty(userId)) {
                return;
            }

            final String photoPath;

            if (isGroup) {
                photoPath = findGroupPhotoPath();
            } else {
                photoPath = findContactPhotoPath();
            }

            if (TextUtils.isEmpty(photoPath)) {
                return;
            }

            IntentUtils.shareImage(getActivity(), photoPath);
        }
    }


    /**
     * Desc :- get the contact's profile pic path to share with other application.
     */
    private String findContactPhotoPath() {
        // The argument URI is used only when the repository returns null. A repository value of ""
        // skips that fallback and ends as null, so nothing is shared.
        String photoPath = ContactRepository.getPhotoPath(getActivity(), userId);
        if (photoPath == null) {
            photoPath = profilePhotoUri;
        }

        return TextUtils.isEmpty(photoPath) ? null : photoPath;
    }

    /**
     * Same lookup as findContactPhotoPath, but against ContactStore for the group id.
     */
    private String findGroupPhotoPath() {
        String photoPath = ContactStore.getPhotoPath(getActivity(), userId);
        if (photoPath == null) {
            photoPath = profilePhotoUri;
        }

        return TextUtils.isEmpty(photoPath) ? null : photoPath;
    }


    private boolean isOwnProfile() {
        // An empty userId is never the own profile. sessionManager is set in onCreate, so this
        // must not run before it.
        return (!TextUtils.isEmpty(userId) && TextUtils.equals(sessionManager.getUserId(), userId));
    }


    /**
     * Desc:- On update profile group pic, building the media file url for execution of further command.
     */
    private void handleGroupPhotoUpdate() {

        ContactStore store = ContactStore.findById(userId);
        // The cached file is named by the group id, and its path is stored on the record before
        // saving.
        File cachedFile = ImagePicker.getProfileImageFile(store.groupId);
        store.photoPath = cachedFile.getAbsolutePath();

        // An update date already on the record is kept; only a missing one is filled with the
        // current time.
        if (store.photoUpdateDate == null) {
            store.photoUpdateDate = (AppUtils.formatDate(FragmentLauncher.getCurrentTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        }

        store.save();
        // The group's photo key serves as the cache key when the view is redrawn.
        showBitmapAsync(cachedFile.getAbsolutePath(), store.photoKey);
    }

    /**
     * Desc:- On upload profile picture, building the media file url for execution of further command.
     */
    private void handleUserPhotoUpdate() {
        // The user's own cropped image is stored under the name "me".
        String photoPath = ImagePicker.getProfileImageFile("me").getAbsolutePath();

        UserSession session = UserSession.getInstance();
        // Unlike the group case, the update date is always refreshed, both in saved storage and in
        // the session.
        String photoUpdateDate = (AppUtils.formatDate(FragmentLauncher.getCurrentTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        UserSession.saveUserImage(getAppContext(), session.getUserId(), photoPath, photoUpdateDate);
        session.setPhotoUpdateDate(photoUpdateDate);

        showBitmapAsync(photoPath, session.getPhotoKey());
    }

    private boolean hasMediaId() {
        return !TextUtils.isEmpty(mediaId);
    }


    @Override
    public void onPhotoReady() {
        if (isVisible()) {
            progressBar.setVisibility(View.GONE);
            profileImageView.setAlpha(1f);
        }
    }

    @Override
    public void onAction(ActionData request, ActionItem result) {
        // A toast is shown only for a non-null result on a request with a group icon or a profile
        // photo. The group icon is checked first, so a request carrying both shows the group
        // message.
        int errorMessageResId = 0;

        if (!isVisible()) {
            return;
        }

        if (result != null && request.getGroupIcon() != null) {
            errorMessageResId = R.string.group_icon_update_failed;
        } else if (result != null && request.getProfilePhoto() != null) {
            errorMessageResId = R.string.failed_update_profile;
        } else {
            return;
        }

        AppUtils.showToast(getAppContext(), getString(errorMessageResId));
    }

    @Override
    public void onPhotoUrlReceived(String photoUrl) {
        // An empty URL is ignored. Otherwise it replaces profilePhotoUri, which sharing falls back
        // to when no stored path exists.
        if (!TextUtils.isEmpty(photoUrl)) {
            profilePhotoUri = photoUrl;
        }
    }

    @Override
    public void onUploadSuccess(ApiResult result) {
        Logger.d(TAG + ": onUploadSuccess");
        // Both branches end in showBitmapAsync, which posts the view update to the handler.
        if (isGroup) {
            handleGroupPhotoUpdate();
        } else {
            handleUserPhotoUpdate();
        }
    }

    @Override
    public void onUploadFailed() {
        Logger.d(TAG + ": onUploadFailed");
        // Posted to the handler, so the views change on its thread. After a failed upload the
        // default contact picture is shown, not the photo that was there before.
        handler.post(new Runnable() {

            @Override
            public void run() {
                showDefaultPhotoNow();
            }
        });
    }

    @Override
    public void onDownloadFailed() {
        if (isVisible()) {
            // After the toast, the loading look is cleared: no spinner, the picture at full opacity.
            AppUtils.showToast(getAppContext(), R.string.failed_to_download_profile);
            progressBar.setVisibility(View.GONE);
            profileImageView.setAlpha(1f);
        }
    }

    /**
     * Posted variant of showDefaultPhotoNow, for callers that may not be on the handler's thread.
     */
    public void showDefaultPhoto() {

        handler.post(new Runnable() {

            @Override
            public void run() {
                setProgressVisible(false);
                profileImageView.setImageResource(R.drawable.ic_contact_picture);
                profileImageView.setAlpha(1f);
                profileImageView.setClickable(true);
            }
        });

    }


    /**
     * Touches the views directly, so it must run on the thread that owns them.
     */
    protected void showDefaultPhotoNow() {
        setProgressVisible(false);
        profileImageView.setAlpha(1f);
        profileImageView.setImageResource(R.drawable.ic_contact_picture);
        profileImageView.setClickable(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The picker is bound to this fragment before the edit menu can use it, so its results
        // come back to onActivityResult here.
        photoPicker = ImagePicker.create(this);
        initContactService();
        // Runs before the photo loads because it may change userName, which the placeholder and
        // download request read.
        updateTitle();

        // A media id wins over the group flag; only plain user photos get the date-based refresh
        // in loadPhoto.
        if (hasMediaId()) {
            displayMediaOrAlert();
        } else if (isGroup) {
            showPhotoOrPlaceholder(profilePhotoUri, userId);
        } else {
            loadPhoto(profilePhotoUri, userId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Any cancelled or failed result is ignored, leaving the current picture as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Here the picker already holds the image URI; it is read back and cropped. Group
            // crops are named by the group id, which handleGroupPhotoUpdate reads back.
            case 100:
                try {
                    imageUri = photoPicker.getImageUri();
                    if (isGroup) {
                        photoPicker.setGroupName(userId);
                    }
                    photoPicker.cropImage(isGroup);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // The chosen image arrives as the intent's data URI and is handed to the picker before
            // cropping, the same way as in case 100.
            case 103:
                try {
                    if (imageReturnedIntent == null) {
                        return;
                    }
                    imageUri = imageReturnedIntent.getData();
                    photoPicker.setImageUri(imageUri);

                    if (isGroup) {
                        photoPicker.setGroupName(userId);
                    }
                    photoPicker.cropImage(isGroup);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;

            // cropped image is ready to be uploaded
            case 106:
                if (imageReturnedIntent == null) {
                    return;
                }

                Bundle extras;
                try {
                    extras = imageReturnedIntent.getExtras();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                if (extras == null) {
                    return;
                }
                try {
                    Uri full_photo_uri = extras.getParcelable("return-data");
                    String croppedFilePath = extras.getString("cropped-image-path");
                    boolean fileCopied = false;

                    // The network is checked before the view changes, so offline the current
                    // picture stays as it is.
                    if (!AppUtils.isNetworkAvailable(getAppContext())) {
                        AppUtils.showToast(getAppContext(), R.string.network_connection_not_available);
                        return;
                    }
                    if (full_photo_uri == null) {
                        AppUtils.showToast(getAppContext(), R.string.picture_load_failed);
                        return;
                    }
                    // Uploading look: faded to 0.4, not clickable, spinner on. It is cleared by
                    // showBitmapAsync on success or by showDefaultPhotoNow on failure.
                    profileImageView.setAlpha(0.4f);
                    profileImageView.setImageURI(full_photo_uri);
                    profileImageView.setClickable(false);
                    setProgressVisible(true);

                    // The string path and the File below name the same place: the storage path,
                    // then "Profile Pictures", then the name FileHelper.getFileName gives for the
                    // cropped path.
                    String destinationFilePath = FileHelper.getFileName(croppedFilePath);
                    destinationFilePath = AppUtils.getStoragePath() + File.separator + "Profile Pictures" + File.separator + destinationFilePath;

                    File destination = new File(AppUtils.getStoragePath() + File.separator + "Profile Pictures", FileHelper.getFileName(croppedFilePath));

                    try {
                        fileCopied = copyFile(new File(croppedFilePath), destination);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // If the copy fails or throws, the upload falls back to the cropped file where
                    // it lies.
                    if (isGroup) {
                        startGroupUpload(fileCopied ? destinationFilePath : croppedFilePath);
                    } else {
                        startUpload(fileCopied ? destinationFilePath : croppedFilePath);
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, ex);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained instance, so the fields survive a configuration change while the views are
        // rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        profilePhotoUri = getArguments().getString("profilePhotoUri");
        userId = getArguments().getString("extra_user_id");
        phoneNumber = getArguments().getString("extra_phone_number");
        isGroup = getArguments().getBoolean("extra_is_group");
        userName = getArguments().getString("extra_user_name");
        profileKey = getArguments().getString("extra_profile_key");
        thumbUrl = getArguments().getString("extra_profile_thumb_url");
        isPublic = getArguments().getBoolean("extra_is_public");
        mediaId = getArguments().getString("extra_media_Id");
        // containsKey guards let bundles from createArguments, which lack these keys, fall back to
        // 0 and null.
        messageTime = getArguments().containsKey("messageTime") ? getArguments().getLong("messageTime") : 0L;
        caption = getArguments().containsKey("caption") ? getArguments().getString("caption") : null;
        // Needed by isOwnProfile, which the title, the menu and loadPhoto call later.
        sessionManager = new SessionManager(getAppContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_photo_menu, menu);

        MenuItem editItem = menu.findItem(R.id.action_edit);

        // Edit shows only for the own profile or a group, and never for a media message: a group
        // picture opened from a message has it hidden.
        boolean showMenu = !hasMediaId() && (isOwnProfile() || isGroup);
        editItem.setVisible(showMenu);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.user_profile_photo_layout, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The instance is retained across view rebuilds, so the field is cleared too and a
        // recycled bitmap cannot be reused.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG + ", onOptionsItemSelected(), " + AppUtils.describeMenuItem(item, true));

        switch (item.getItemId()) {
            case R.id.action_edit:
                // The picker gets this fragment, so its results arrive in onActivityResult above.
                photoPicker.showPicker(getActivity(), this);
                return true;

            case R.id.action_share:
                shareProfilePhoto();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // The host must be a HostActivity; refreshing the menu re-runs onCreateOptionsMenu, so the
        // edit item matches the current state.
        super.onResume();
        ((HostActivity) getActivity()).refreshOptionsMenu();
        // The bottom bar, caption and target name are set again on each resume from the fields
        // read in onCreate.
        updateMessageInfo();
        updateCaption();
        updateTargetName();
    }


}
