/*
 * Sends one JSON POST through OkHttp on a background thread with the session token as a header,
 * wraps the reply text or an error message in an ApiResult, and on the UI thread passes it to the
 * request's callback. doInBackground stores the request in a field that deliverResult reads for
 * the callback and action type, so delivery depends on the background step having run first.
 * Failures map to two texts: network and I/O errors get the connection message, protocol and other
 * errors get the server message.
 */
package com.synomex.download;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.preferences.SessionManager;
import com.synomex.utils.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class RequestTask extends AsyncTask<ActionData, ApiResult, ApiResult> {

	private String errorMessage;
	private ActionData request;
	
	private static final String TAG = "RequestTask";
	
	/**
	 * Public and non-final, so other code can change these texts; the ApiResult carries whatever
	 * value is set when the failure happens.
	 */
	public static String serverErrorMessage = "An error occured on server.";
	public static String connectionErrorMessage = "Unable to connect server. Please try again.";
	
	private void logRequest() {
		if (null != request) {
			Logger.d("Request URL = " + request.getUrl());
			Logger.d("Request Body = " + request.getBody());
		}
	}
	
	/**
	 * Creates a new OkHttpClient on each call, and execute() blocks until the reply arrives, so
	 * this must run off the main thread. The caller owns the returned Response and must close it.
	 */
	protected Response executeRequest(ActionData actionData) throws IOException {
        Logger.d(TAG + " : call :: " + actionData.getUrl() + " REQUEST ");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient();
        Logger.d("Request URL = " + actionData.getUrl());
        RequestBody body = RequestBody.create(JSON, actionData.getBody());
        Request.Builder requestBuilder = new Request.Builder()
                                            .url(actionData.getUrl())
                                            .post(body);

        String token = new SessionManager(App.getInstance().getApplicationContext())
                .getToken();

        requestBuilder.header("token", token);
        return client.newCall(requestBuilder.build()).execute();
    }
	
	@Override
	protected ApiResult doInBackground(ActionData... params) {
		Response response = null;
		String responseString = null;
		request = params[0];
		ApiResult result = new ApiResult();
		result.setRequestId(request.getRequestId());
		try {
			
			if(null == request) return null;
			
			result.setActionType(request.actionType);
			
			logRequest();
			
			response = executeRequest(request);
			
			// A reply that is not 2xx is closed unread and reported as a server error.
			if (response != null && response.isSuccessful()) {
				// Reading the body as a string consumes and closes it, so the response needs no
				// separate close on this path.
				responseString = response.body().string();
				result.setResponse(responseString);
			} else {
				if (response != null)
					response.close();
				errorMessage = serverErrorMessage;
				result.setErrorMessage(errorMessage);
			}
		} catch(ClientProtocolException e) {
			
			if(null != e)
				Logger.error(TAG, e);
			errorMessage = serverErrorMessage;
			result.setErrorMessage(errorMessage);
			return result;
			
		} catch(SocketTimeoutException e) {
			
			if(null != e)
				Logger.error(TAG, e);
			errorMessage = connectionErrorMessage;
			result.setErrorMessage(errorMessage);
			return result;
			
		} catch (ConnectTimeoutException e) {
			
			if(null != e)
				Logger.error(TAG, e);
			errorMessage = connectionErrorMessage;
			result.setErrorMessage(errorMessage);
			return result;
			
		} catch (NoHttpResponseException e) {
			if(null != e)
				Logger.error(TAG, e);
			errorMessage = connectionErrorMessage;
			result.setErrorMessage(errorMessage);
			return result;
		} catch (UnknownHostException e) {
			
			if(null != e)
				Logger.error(TAG, e);
			errorMessage = connectionErrorMessage;
			result.setErrorMessage(errorMessage);
			return result;
			
		} catch (HttpHostConnectException e) {
			if(null != e)
				Logger.error(TAG, e);
			errorMessage = connectionErrorMessage;
			result.setErrorMessage(errorMessage);
			return result;
		} catch (IOException e) {
			
			if(null != e)
				Logger.error(TAG, e);
			errorMessage = connectionErrorMessage;
			result.setErrorMessage(errorMessage);
			return result;
			
		} catch (Exception e) {
			
			if(null != e)
				Logger.error(TAG, e);
			errorMessage = serverErrorMessage;
			result.setErrorMessage(errorMessage);
			return result;
			
		}
		
		// Reached only from the success and non-2xx paths; on a non-2xx reply responseString is
		// null, so the result holds a null response beside the error message.
		result.setResponse(responseString);

		Logger.d("RequestTask:doInBackground response - " + responseString);

		return result;
	}
	
	@Override
	protected void onPostExecute(ApiResult result) {
		deliverResult(result);
	}

	/**
	 * Any non-empty error message, or a cancelled task, goes to onError; otherwise the action type
	 * is copied from the stored request again before onSuccess.
	 */
	protected void deliverResult(ApiResult data) {
		if(isCancelled() || !TextUtils.isEmpty(data.getErrorMessage())) {
			Logger.error("RequestTask:onPostExecute - " + data.getErrorMessage());
			request.getCallback().onError(data);

			return;
		}

		data.setActionType(request.actionType);
		request.getCallback().onSuccess(data);
	}
	
}
