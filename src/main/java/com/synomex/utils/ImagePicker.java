package com.synomex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.pakguardresident.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks a picture for a fragment from the camera (request 100) or the gallery (103), then crops
 * it to a square file and hands that to the fragment as result 106, with the extras
 * "return-data" (the file's Uri) and "cropped-image-path".
 */
public class ImagePicker {

    private static final int CROP_SIZE = 640;

    private final Fragment fragment;
    private Uri imageUri;
    /** Crops go beside the profile pictures unless a folder is set. */
    private String folderName = "Profile Pictures" + File.separator + "Cropped";
    private String groupName;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    /** The picture to crop: where the camera wrote, or what the gallery gave. */
    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /** Names the cropped file of a group's picture. */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /** Asks for camera or gallery; the camera writes into a new media store entry. */
    public void showPicker(final Activity activity, final Fragment fragment) {
        CharSequence[] sources = {activity.getString(R.string.picker_camera), activity.getString(R.string.picker_gallery)};
        new AlertDialog.Builder(activity).setTitle(R.string.picker_title)
                .setItems(sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            imageUri = activity.getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                            fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    .putExtra(MediaStore.EXTRA_OUTPUT, imageUri), 100);
                        } else {
                            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 103);
                        }
                    }
                }).show();
    }

    /**
     * Crops the middle square of the picture into the folder, as "me.jpg" for the own photo or
     * "<group name>.jpg" for a group (a time stamp while the group has no name yet).
     */
    public void cropImage(boolean isGroup) throws IOException {
        Bitmap picture = BitmapUtils.decodeSampledBitmap(UriUtils.getPath(fragment.getActivity(), imageUri),
                CROP_SIZE, CROP_SIZE, BitmapUtils.ScaleType.FIT);
        if (picture == null) {
            throw new IOException("Not a picture: " + imageUri);
        }
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        String name = !isGroup ? "me" : groupName != null ? groupName : AppUtils.getTimestamp();
        File file = new File(getFolder(folderName), name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        fragment.onActivityResult(106, Activity.RESULT_OK, new Intent()
                .putExtra("return-data", Uri.fromFile(file))
                .putExtra("cropped-image-path", file.getAbsolutePath()));
    }

    /** A folder under the app's storage, made when missing. */
    public static File getFolder(String name) {
        File folder = new File(AppUtils.getStoragePath(), name);
        folder.mkdirs();
        return folder;
    }

    /** Where the profile picture of "me" or of a group (by its id) is kept. */
    public static File getProfileImageFile(String name) {
        return new File(getFolder("Profile Pictures"), name + ".jpg");
    }
}
