/*
 * Downloads one image over HTTP on a background thread, saves it to a file, records the file path
 * against the current user, a contact or another user, then on the UI thread shows it in an
 * optional ImageView and notifies an optional listener. Control runs doInBackground,
 * downloadImages, downloadImage, openConnection, then onPostExecute, onDownloadFinished and
 * updateImageView. The result string carries the outcome: null for a failed or cancelled download,
 * an empty string when an exception was caught, otherwise the saved file's absolute path.
 */
package com.synomex.download;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.synomex.App;
import com.synomex.model.ContactRepository;
import com.synomex.core.ContactStore;
import com.synomex.core.UserSession;
import com.synomex.listeners.ImageDownloadListener;
import com.synomex.preferences.SessionManager;
import com.synomex.utils.AppUtils;
import com.synomex.utils.BitmapUtils;
import com.synomex.utils.FileHelper;
import com.synomex.utils.FragmentLauncher;
import com.synomex.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.message.BasicHeader;

public class ImageDownloaderTask extends AsyncTask<DownloadRequest, Integer, String> {

	/**
	 * Held weakly so the task does not keep the view alive; null when no view was given, and get()
	 * may return null later, which updateImageView checks.
	 */
	private WeakReference<ImageView> imageViewRef;
	private ImageDownloadListener listener;
	
	public ImageDownloaderTask(ImageView imageView, ImageDownloadListener listener) {

		this.listener = listener;
		
		if(imageView != null) {
			imageViewRef = new WeakReference<>(imageView);
		}
	}
	
	private String downloadImage(DownloadRequest downloadRequest) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;

		try
		{
			HttpURLConnection urlConnection = openConnection(downloadRequest.getUrl(), downloadRequest);
			
			int responseCode = urlConnection.getResponseCode();

			// Only 200 counts as success; a 304 or 206, for example, logs the code and returns
			// null.
			if (responseCode != HttpURLConnection.HTTP_OK)
			{
				Logger.error("ImageDownloaderTask:downloadImage : can't connect to server :: response code: " + responseCode);
				urlConnection.disconnect();
				return null;
			}

			//reading bytes from server
            inputStream = urlConnection.getInputStream();

            // Checked after the input stream is opened, so the finally block is what closes it on
            // this early return.
            if(downloadRequest.getFolderPath() == null || downloadRequest.getFileName() == null) {
                return null;
            }

			File file = AppUtils.createFile(downloadRequest.getFolderPath(), downloadRequest.getFileName());
			if(file == null) {
				return null;
			}

			outputStream = new FileOutputStream(file);
			
			byte data[]= new byte[1024]; 
			
			int count;
			
			// Copies in 1024-byte chunks and checks isCancelled before each read, so a cancel
			// stops the copy after at most one more chunk.
			while ((count = inputStream.read(data)) != -1 && !isCancelled()) { 
				outputStream.write(data, 0, count);
			}

			// A cancelled download leaves a partial file, removed here when FileHelper allows; the
			// method then falls through to the final return null.
			if(isCancelled()) {
				Logger.d("ImageDownloaderTask:: doInBackground: Task cancelled");
				if(FileHelper.isDeletable(file)) {
					file.delete();
				}
			} else {
				outputStream.flush();

				// The timestamp uses literal T and Z characters in the pattern and is stored with
				// the image path.
				String date = AppUtils.formatDate(FragmentLauncher.getCurrentTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				// The order of checks matters: the current user wins over a contact id, and
				// another user's id is used only when no contact id is set. If none match, the
				// file is still written and its path returned.
				if(UserSession.getInstance().isCurrentUser(downloadRequest.getUserId())) {
					UserSession.saveUserImage(App.getInstance().getApplicationContext(), downloadRequest.getUserId(), file.getAbsolutePath(), date);
				} else if(!TextUtils.isEmpty(downloadRequest.getContactId())) {
					ContactStore.saveContactImage(downloadRequest.getContactId(), date, file.getAbsolutePath());
				} else if(!TextUtils.isEmpty(downloadRequest.getUserId())) {
					ContactRepository.saveImage(App.getInstance().getApplicationContext(), downloadRequest.getUserId(), file.getAbsolutePath(), date);
				}
				return file.getAbsolutePath();
			}
		} catch (Exception ex) {
			Logger.error("ImageDownloaderTask:downloadImage Exception - "+ ex.getMessage());
			ex.printStackTrace();

			return "";
		} finally {
			try
			{
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ignored)
			{
			}
		}

		return null;
	}
	
	@SuppressLint("DefaultLocale")
	private HttpURLConnection openConnection(String url, DownloadRequest downloadRequest) throws IOException {
		URL serverURL = new URL(url);
		URLConnection uConn = serverURL.openConnection();
		
		AppUtils.validateUrl(serverURL);

		if(TextUtils.isEmpty(downloadRequest.getUserId()) && TextUtils.isEmpty(downloadRequest.getContactId()) && TextUtils.isEmpty(downloadRequest.getAlternateUserId())) {
			throw new NullPointerException("User id can not be null or empty");
		}
		
		HttpURLConnection httpConn;
		try
		{
			httpConn = (HttpURLConnection) uConn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("token", new SessionManager(App.getInstance().getApplicationContext()).getToken());
			httpConn.setRequestProperty("downloadmediatype", "profilemedia");
			httpConn.setRequestProperty("mediaID", downloadRequest.getMediaId());

			// Applied after the fixed headers, so a request header with the same name as token,
			// downloadmediatype or mediaID replaces that value.
			List<BasicHeader> headers = downloadRequest.getHeaders();

			if(headers != null) {
				for (BasicHeader header : headers) {
					httpConn.setRequestProperty(header.getName(), header.getValue());
				}
			}
			
			// The keepAlive system property is process-wide, so setting it affects every later
			// HttpURLConnection in the app, not just this one.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				httpConn.setRequestProperty("Connection", "close");
				System.setProperty("http.keepAlive", "false");
			}
			
			httpConn.connect();
		}
		catch (Exception e)
		{
			throw new IOException("Error connecting");
		}
		
		return httpConn;
	}

	/**
	 * Only the first request is downloaded; further ones are ignored and an empty array throws.
	 */
	protected String downloadImages(DownloadRequest... params) {
		return downloadImage(params[0]);
	}

	/**
	 * The path is set as the view's tag before decoding, and the bitmap is sampled to fit within
	 * 600 by 600.
	 */
	private void updateImageView(String path) {
		if (imageViewRef != null && imageViewRef.get() != null) {
			imageViewRef.get().setTag(path);

			Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, 600, 600, BitmapUtils.ScaleType.FIT);

			if(bitmap != null) {
				imageViewRef.get().setImageBitmap(bitmap);
			} else {
				Logger.d("ImageDownloaderTask:updateImageView - drawable is null");
			}
		}
	}
	
	/**
	 * A null result reports failure without touching the view; any non-null result, even empty,
	 * first goes to updateImageView.
	 */
	protected void onDownloadFinished(String result) {
		super.onPostExecute(result);
		
		if(result == null)
		{
			if(listener != null) {
				listener.onDownloadFailed();
			}
			return;
		}
		
		// An empty result still reaches updateImageView before the listener gets onDownloadFailed.
		updateImageView(result);
		
		if(listener != null) {
			if(!TextUtils.isEmpty(result)) {
				// onPhotoReady fires only on success, immediately before onPhotoUrlReceived.
				listener.onPhotoReady();
				listener.onPhotoUrlReceived(result);
			} else {
				listener.onDownloadFailed();
			}
		}
	}
	
	protected void onProgress(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected String doInBackground(DownloadRequest... params) {
		return downloadImages(params);
	}

	@Override
	protected void onPostExecute(String result) {
		 onDownloadFinished(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		 onProgress(values);
	}
}
