/*
 * Stores and reads integration rows through the app's content provider, converting between cursor
 * rows, the Integration model and ContentValues. An instance wraps one Integration. The JSON
 * constructor merges server fields onto the stored row with the same integrationId, or onto a new
 * model when no row matches. insert, update and delete then write that model, and after insert
 * succeeds, or after any update, they stamp its commands with the integration id and context. The
 * list and lookup methods build fresh models from query cursors and close those cursors
 * themselves, while the static methods change the key columns directly without an instance.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.core.Command;
import com.synomex.core.UserSession;
import com.synomex.core.integration.Integration;
import com.synomex.database.DatabaseContract.IntegrationContract;
import com.synomex.preferences.SessionManager;
import com.synomex.service.ChatServiceHolder;
import com.synomex.utils.AppUtils;
import com.synomex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class IntegrationDao extends BaseDao {

    /**
     * The model that insert, update, delete, toContentValues and syncCommands act on; when it is
     * null those methods return -1, do nothing, return false or return null.
     */
    private Integration integration;

    /**
     * Used by findForCurrentUser, whose arguments go in this order: integration id first, then the
     * signed-in user's id.
     */
    private String selection = "integrationId =? AND authUserId =?";

    public IntegrationDao(Context context) {
        super(context);
        integration = new Integration();
    }

    public IntegrationDao(Context context, Integration integration) {
        super(context);
        this.integration = integration;
    }

    /**
     * Builds the model from server JSON without saving it, so call insert or update afterwards to
     * persist it. A missing integrationID makes getString throw, and that exception reaches the
     * caller.
     */
    public IntegrationDao(Context context, JSONObject jsonObject) throws Exception {
        super(context);
        this.updateFromJson(jsonObject);
    }

    /**
     * Turns every row of the cursor into a model and closes the cursor in all cases. A null cursor
     * gives null; if a row fails to convert, the exception is printed and the rows read so far are
     * returned.
     */
    private List<Integration> readIntegrations(Cursor cursor) {
        List<Integration> integrations = new ArrayList<>();
        if (cursor == null)
            return null;

        try {
            // an empty cursor yields null rather than an empty list
            if (!cursor.moveToNext())
                return null;
            do {
                integrations.add(cursorToIntegration(cursor));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return integrations;
    }

    /**
     * Writes the new keys to every row with this integration id, whatever its user. expiredTime is
     * stored as decimal text, so 3600 becomes "3600".
     */
    public static void updateKeys(String integrationID, String secretKey, String tokenKey, long expiredTime) {
        ContentValues values = new ContentValues();
        values.put("secretKey", secretKey);
        values.put("tokenKey", tokenKey);
        values.put("expiredTime", Long.toString(expiredTime));
        App.getInstance().getApplicationContext().getContentResolver().update(IntegrationContract.contentUri, values, "integrationId =? ", new String[]{integrationID});
    }

    /**
     * Replaces the field's model with the stored row for this integrationId, or with a new model,
     * and merges the JSON onto it. Name, id, the version-changed flag and hideMobileHeader are
     * always set. Every other field is set only when it is present, non-empty or positive, so a
     * blank or zero value keeps the stored one; hideMobileHeader falls back to 0 when absent.
     */
    private void updateFromJson(JSONObject object) throws Exception {
        if (object == null) {
            throw new IllegalArgumentException("Invalid JSON object");
        }

        String integrationID = object.getString("integrationID");
        String intName = (String) AppUtils.getValue(object, "name");
        String configuration = object.has("apiURL") ? object.getString("apiURL") : "";
        String indexOfIntegration = (String) AppUtils.getValue(object, "index");
        boolean isOauth = AppUtils.getBoolean(object, "isOauth");
        String label = (String) AppUtils.getValue(object, "label");
        String mobileIcon = (String) AppUtils.getValue(object, "mobileIcon");
        int sort = AppUtils.getInt(object, "sort");
        int appVersion = AppUtils.getInt(object, "ver");
        int hideMobileHeader = (object.has("hideMobileHeader") ? AppUtils.getInt(object, "hideMobileHeader") : 0);

        // getByIntegrationId catches its own errors and returns null, so this catch only logs
        // anything else, and the null check below then starts a new model.
        try {
            integration = getByIntegrationId(integrationID);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("IntegrationDAO :: updateIntegration :: " + e.getMessage());
        }

        if (integration == null) {
            integration = new Integration();
        }

        integration.setIntegrationName(intName);
        integration.setIntegrationId(integrationID);
        // Compared before the version is overwritten, so it tests the incoming ver against the
        // stored one. With stored 3 and ver 4 the flag is set and the version becomes 4, while ver
        // 3 clears the flag. A zero ver keeps the stored version but still sets the flag when the
        // stored version is non-zero.
        integration.setAppVerChanged(appVersion != integration.getAppVersion());
        if (appVersion > 0)
            integration.setAppVersion(appVersion);

        if (!TextUtils.isEmpty(configuration))
            integration.setConfigUrl(configuration);

        if (!TextUtils.isEmpty(indexOfIntegration))
            integration.setIndexOfIntegration(indexOfIntegration);

        // Checks for the key rather than its value, so an explicit false in the JSON still
        // replaces a stored true.
        if (object.has("isOauth"))
            integration.setOAuth(isOauth);

        if (!TextUtils.isEmpty(label))
            integration.setLabel(label);

        if (!TextUtils.isEmpty(mobileIcon))
            integration.setMobileIcon(mobileIcon);

        if (sort > 0)
            integration.setSort(sort);

        integration.setHideMobileHeader(hideMobileHeader);

    }

    /**
     * Copies the row into ContentValues for the text and nullable columns, and reads the flag and
     * number columns straight from the cursor. isCustomApp and isAppVerChanged are true only when
     * the stored value is 1, matching the 1/0 that toContentValues writes.
     */
    private Integration cursorToIntegration(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);

        Integration integration = new Integration();
        integration.setId(values.getAsInteger("_id"));
        integration.setAuthUserId(values.getAsString("authUserId"));
        integration.setIntegrationId(values.getAsString("integrationId"));
        integration.setIntegrationName(values.getAsString("integrationName"));
        integration.setCreationDate(values.getAsLong("creationDate"));
        integration.setDisplayOrder(values.getAsInteger("displayOrder"));

        integration.setConfigUrl(values.getAsString("configUrl"));
        integration.setIndexOfIntegration(values.getAsString("indexOfIntegration"));
        // toContentValues stores isOAuth as the text true or false, and getAsBoolean reads that
        // text back.
        integration.setOAuth(values.getAsBoolean("isOAuth"));
        integration.setLabel(values.getAsString("label"));
        integration.setMobileIcon(values.getAsString("mobileIcon"));
        integration.setSort(values.getAsInteger("sort"));
        integration.setCustomApp(cursor.getInt(cursor.getColumnIndex("isCustomApp")) == 1);
        integration.setAppVerChanged(cursor.getInt(cursor.getColumnIndex("isAppVerChanged")) == 1);
        integration.setAppVersion(cursor.getInt(cursor.getColumnIndex("appVersion")));
        integration.setSecretKey(values.getAsString("secretKey"));
        integration.setTokenKey(values.getAsString("tokenKey"));
        // expiredTime is written as text by toContentValues, updateKeys and clearKeys, and getLong
        // reads it back as a number.
        integration.setExpiredTime(cursor.getLong(cursor.getColumnIndex("expiredTime")));
        integration.setLFC(cursor.getInt(cursor.getColumnIndex("lFC")));
        integration.setHideMobileHeader(cursor.getInt(cursor.getColumnIndex("hideMobileHeader")));

        return integration;
    }

    /**
     * Build the payload with the current integration id and the stored app version
     *
     * @return JSON Array
     */
    public static JSONArray buildIntegrationPayload(boolean checkLfc) {
        // If building fails, the exception is printed and the array is returned as built so far,
        // which may be empty.
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject integrationJSON = new JSONObject();
            // Holds a single object: the integration id comes from the chat service holder, and
            // ver comes from the "appVersion" session preference.
            integrationJSON.put("intID", ChatServiceHolder.get().getIntId());

            integrationJSON.put("ver", new SessionManager(App.getInstance().getApplicationContext()).getString("appVersion"));

            jsonArray.put(integrationJSON);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * With no selection, every integration row for every user loses its keys, and expiredTime
     * becomes "0".
     */
    public static void clearKeys() {
        ContentValues values = new ContentValues();
        values.put("secretKey", "");
        values.put("tokenKey", "");
        values.put("expiredTime", Long.toString(0));
        App.getInstance().getApplicationContext().getContentResolver().update(IntegrationContract.contentUri, values, null, null);
    }

    /**
     * Stamps each command of the model with this integration's id and the DAO's context. insert
     * and update call it after writing the row, and a null command list is skipped.
     */
    private void syncCommands() {
        if (integration.getCommands() == null)
            return;

        for (Command command : integration.getCommands()) {
            command.setIntegrationId(integration.getIntegrationId());
            command.setContext(getContext());
        }
    }

    public Integration getIntegration() {
        return integration;
    }

    /**
     * Return the integration model for the current user and provided integration
     *
     * @param integrationId the integration id for matching
     * @return integration model
     */
    public Integration findForCurrentUser(String integrationId) {
        // Returns null for a null id, a missing session, a session without a user id, or no
        // matching row. When several rows match, only the first is used.
        if (integrationId == null)
            return null;
        Cursor cursor = null;
        Integration integration = null;
        try {
            if (UserSession.getInstance() == null)
                return null;

            if (UserSession.getInstance().getUserId() == null)
                return null;

            cursor = query(IntegrationContract.contentUri, null, selection, new String[]{
                    integrationId,
                    UserSession.getInstance().getUserId()
            }, null);

            if (cursor != null && cursor.moveToFirst()) {
                integration = cursorToIntegration(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)

                cursor.close();
        }

        return integration;
    }

    /**
     * Return all the integrations for the specified user
     */
    public List<Integration> listForUserSorted(String userId, boolean nonCustomFirst) {
        if (userId == null)
            return null;
        // Orders by isCustomApp: true puts non-custom (0) rows first, false puts custom rows first.
        // Ties go by sort ascending. An empty result is null.
        String custom = nonCustomFirst ? " ASC " : " DESC ";
        // For nonCustomFirst true this gives "isCustomApp ASC , sort ASC ".
        String sortOrder = "isCustomApp" + custom + ", " + "sort" + " ASC ";

        Cursor cursor = query(IntegrationContract.contentUri, null, "authUserId =? ", new String[]{userId}, sortOrder);
        return readIntegrations(cursor);
    }

    /**
     * Return all the custom app integrations
     *
     * @param showVersionChangedAppsOnly whether to only show custom apps whose version has changed
     * @return the custom apps
     */
    public List<Integration> listCustomApps(boolean showVersionChangedAppsOnly) {
        // Rows of every user are included, ordered by name with case ignored.
        String selection = "isCustomApp =?";
        String[] selectionArgs = new String[]{String.valueOf(1)};

        // With the flag set, only custom apps whose isAppVerChanged column is 1 are returned.
        if (showVersionChangedAppsOnly) {
            selection = "isCustomApp =?" + " AND " + "isAppVerChanged" + " =?";
            selectionArgs = new String[]{String.valueOf(1), String.valueOf(1)};
        }


        Cursor cursor = query(IntegrationContract.contentUri, null,
                selection,
                selectionArgs
                , "LOWER(integrationName) asc");

        return readIntegrations(cursor);
    }

    /**
     * Generate the content values of an instance of this integration
     *
     * @return Content Values
     */
    public ContentValues toContentValues() {
        // _id is not written, so an insert gets a provider-assigned id and an update keeps the
        // row's id.
        if (integration == null)
            return null;

        ContentValues values = new ContentValues();

        values.put("authUserId", integration.getAuthUserId());
        values.put("integrationId", integration.getIntegrationId());
        values.put("integrationName", integration.getIntegrationName());
        values.put("creationDate", integration.getCreationDate());
        values.put("displayOrder", integration.getDisplayOrder());
        values.put("configUrl", integration.getConfigUrl());
        values.put("indexOfIntegration", integration.getIndexOfIntegration());
        // Stored as the text true or false rather than 1/0, unlike the two flags below.
        values.put("isOAuth", Boolean.toString(integration.isOAuth()));
        values.put("label", integration.getLabel());
        values.put("mobileIcon", integration.getMobileIcon());
        values.put("sort", integration.getSort());
        values.put("isCustomApp", integration.isCustomApp() ? 1 : 0);
        values.put("isAppVerChanged", integration.isAppVerChanged() ? 1 : 0);
        values.put("appVersion", integration.getAppVersion());
        values.put("secretKey", integration.getSecretKey());
        values.put("tokenKey", integration.getTokenKey());
        values.put("expiredTime", Long.toString(integration.getExpiredTime()));
        values.put("lFC", integration.getLFC());
        values.put("hideMobileHeader", integration.getHideMobileHeader());

        return values;
    }

    /**
     * Matches on integrationId alone, across all users, and returns the first row or null. Errors
     * are printed and also give null.
     */
    public Integration getByIntegrationId(String integrationId) {
        if (integrationId == null)
            return null;

        Cursor cursor = null;
        Integration integration = null;
        try {
            cursor = query(IntegrationContract.contentUri, null, "integrationId =?", new String[]{integrationId}, null);

            if (cursor != null && cursor.moveToFirst())
                integration = cursorToIntegration(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return integration;
    }

    /**
     * Keeps only the user's custom apps. The flag chooses ascending or descending order on
     * isCustomApp, ties are then ordered by sort ascending, and an empty result is null.
     */
    public List<Integration> listCustomAppsForUser(String userID, boolean showVersionChangedAppsOnly) {
        if (userID == null)
            return null;
        String custom = showVersionChangedAppsOnly ? " ASC " : " DESC ";
        String sortOrder = "isCustomApp" + custom + ", " + "sort" + " ASC ";

        Cursor cursor = query(IntegrationContract.contentUri, null,
                "authUserId =? AND isCustomApp =?",
                new String[]{userID, String.valueOf(1)}, sortOrder);

        return readIntegrations(cursor);
    }

    /**
     * Returns the new row id parsed from the returned URI and cast to int. It returns -1 when
     * there is no model or the provider returns no URI. The model keeps its previous id, so reload
     * it before calling update or delete, which both match by _id.
     */
    public int insert() {
        if (integration == null)
            return -1;

        Uri uri = getContext().getContentResolver().insert(IntegrationContract.contentUri, toContentValues());
        if (uri != null) {
            syncCommands();
            return (int) ContentUris.parseId(uri);
        }

        return -1;
    }

    /**
     * Return all the integrations for the specified user
     */
    public List<Integration> listForUser(String userId) {
        if (userId == null)
            return null;
        // Returns the user's rows in no set order, or null when the user id is null or no row
        // matches.
        Cursor cursor = query(IntegrationContract.contentUri, null, "authUserId =? ", new String[]{userId}, null);
        return readIntegrations(cursor);
    }


    /**
     * Returns every row for every user, ordered by name with case ignored, or null when the table
     * is empty.
     */
    public List<Integration> listAll() {
        Cursor cursor = query(IntegrationContract.contentUri, null, null, null, "LOWER(integrationName) asc");
        return readIntegrations(cursor);
    }

    /**
     * Matches by _id, so the model needs the id of a stored row, such as one set by
     * cursorToIntegration or by updateFromJson finding a match. syncCommands runs even when no row
     * changed.
     */
    public void update() {
        if (integration == null)
            return;

        getContext().getContentResolver().update(IntegrationContract.contentUri, toContentValues()
                , "_id =? "
                , new String[]{String.valueOf(integration.getId())});

        syncCommands();
    }

    /**
     * Deletes by _id and returns true when at least one row was removed.
     */
    public boolean delete() {

        if (integration == null)
            return false;
        int numEffected = getContext().getContentResolver().delete(IntegrationContract.contentUri,
                "_id =? "
                , new String[]{String.valueOf(integration.getId())});

        return numEffected > 0;
    }

}
