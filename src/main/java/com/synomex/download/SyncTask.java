package com.synomex.download;

import android.content.ContentProviderClient;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.database.SynomexContentProvider;
import com.synomex.service.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Fetches the sync feed from the server and writes it into the database, off the main thread. */
public class SyncTask extends RequestTask {

    private static final ActionData.Callback NO_CALLBACK = new ActionData.Callback() {
        @Override
        public void onSuccess(ApiResult result) {
        }

        @Override
        public void onError(ApiResult result) {
        }
    };

    /** Syncs all the user's data, or only one group when groupId is given; callback may be null. */
    public static void start(String groupId, ActionData.Callback callback) {
        String body = groupId == null ? "{}" : "{\"groupID\":" + JSONObject.quote(groupId) + "}";
        new SyncTask().execute(new ActionData(AppConfig.serverUrl + "sync", body,
                callback != null ? callback : NO_CALLBACK));
    }

    @Override
    protected ApiResult doInBackground(ActionData... params) {
        ApiResult result = super.doInBackground(params);
        if (TextUtils.isEmpty(result.getErrorMessage()) && result.getBody() != null) {
            // Acquiring the client creates the provider if no query has yet.
            ContentProviderClient client = App.getInstance().getContentResolver()
                    .acquireContentProviderClient(SynomexContentProvider.contentUri);
            ((SynomexContentProvider) client.getLocalContentProvider()).writeDataToDatabase(
                    new ByteArrayInputStream(result.getBody().getBytes(StandardCharsets.UTF_8)));
            client.release();
        }
        return result;
    }
}
