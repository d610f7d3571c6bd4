package com.synomex.model;

import android.content.ContentValues;
import android.content.Context;

import com.synomex.dao.BaseDao;
import com.synomex.database.DatabaseContract.Users;

/**
 * Photo data of users kept in the User table: photoUri is the downloaded file, photoDownloadDate
 * when it was downloaded, photoUpdateDate when the server says the photo last changed.
 */
public class ContactRepository {

    public static void saveImage(Context context, String userId, String path, String date) {
        ContentValues values = new ContentValues();
        values.put("photoUri", path);
        values.put("photoDownloadDate", date);
        context.getContentResolver().update(Users.CONTENT_URI, values, "userId =?", new String[]{userId});
    }

    public static String getPhotoPath(Context context, String userId) {
        return BaseDao.readString(context, Users.CONTENT_URI, "photoUri", "userId =?", userId);
    }

    public static String getPhotoUpdateDate(Context context, String userId) {
        return BaseDao.readString(context, Users.CONTENT_URI, "photoUpdateDate", "userId =?", userId);
    }

    public static String getPhotoDownloadDate(Context context, String userId) {
        return BaseDao.readString(context, Users.CONTENT_URI, "photoDownloadDate", "userId =?", userId);
    }
}
