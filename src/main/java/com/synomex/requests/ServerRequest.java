package com.synomex.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pakguardresident.R;
import com.synomex.download.ActionData;
import com.synomex.download.ApiResult;
import com.synomex.download.RequestTask;
import com.synomex.download.SyncTask;
import com.synomex.listeners.ContactCallback;
import com.synomex.models.ActionItem;
import com.synomex.service.AppConfig;
import com.synomex.tasks.ContactActionResult;
import com.synomex.widgets.ProgressDialogManager;

import org.json.JSONObject;

/**
 * A JSON request to the app's server. It posts through RequestTask and hands the ContactCallback,
 * on the given looper (the main one by default), the reply as a JSONObject, or an ActionItem
 * when no reply came.
 */
public class ServerRequest implements ActionData.Callback {

    private final Context context;
    private final ContactActionResult action;
    private final String path;
    private final JSONObject body;
    private ContactCallback callback;
    private Looper looper = Looper.getMainLooper();
    private boolean showProgress;

    public ServerRequest(Context context, ContactActionResult action, String path, JSONObject body) {
        this.context = context;
        this.action = action;
        this.path = path;
        this.body = body;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setCallback(ContactCallback callback) {
        this.callback = callback;
    }

    public void setLooper(Looper looper) {
        this.looper = looper;
    }

    public void execute() {
        if (showProgress) {
            ProgressDialogManager.getInstance().show(context, context.getString(R.string.please_wait), false);
        }
        ActionData data = new ActionData(AppConfig.serverUrl + path, body.toString(), this);
        data.actionType = action;
        new RequestTask().execute(data);
    }

    @Override
    public void onSuccess(ApiResult result) {
        JSONObject reply;
        try {
            reply = new JSONObject(result.getBody());
        } catch (Exception e) {
            // An empty body or not JSON.
            deliver(new ActionItem(RequestTask.serverErrorMessage), null);
            return;
        }
        onReply(reply);
    }

    @Override
    public void onError(ApiResult result) {
        deliver(new ActionItem(result.getErrorMessage()), null);
    }

    /** Called with the server's JSON reply; a request may act on it before it is delivered. */
    protected void onReply(JSONObject reply) {
        deliver(null, reply);
    }

    /** Delivers the reply once the data it changed is synced into the database. */
    protected void syncThenDeliver(String groupId, final JSONObject reply) {
        SyncTask.start(groupId, new ActionData.Callback() {
            @Override
            public void onSuccess(ApiResult result) {
                deliver(null, reply);
            }

            @Override
            public void onError(ApiResult result) {
                // The change is made on the server; it reaches the database with the next sync.
                deliver(null, reply);
            }
        });
    }

    protected void deliver(final ActionItem error, final JSONObject reply) {
        if (showProgress) {
            ProgressDialogManager.getInstance().dismiss();
        }
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(error, reply, action);
            }
        });
    }
}
