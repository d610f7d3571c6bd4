/*
 * Shows a screen where the user previews a chosen image, adds a caption and a comment, and sends
 * them back to the calling screen as a result. onCreate builds the toolbar and views, then reads
 * the user details, image Uri and video flag from the launch extras. Each onResume redraws the
 * preview and applies the theme. The send menu item writes the caption and comment into the same
 * extras bundle and returns it with RESULT_OK, or returns RESULT_CANCELED when there is no image
 * Uri.
 */
package com.synomex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.synomex.core.UserDetails;
import com.synomex.utils.AppUtils;
import com.synomex.utils.BitmapUtils;
import com.synomex.utils.Logger;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.UriUtils;
import com.pakguardresident.R;

import java.io.File;

public class UploadFileActivity extends BaseActivity {

	private Toolbar toolbar;
	private ImageView imageView;
	private EditText shareEditText;
	private EditText commentEditText;
	private EditText captionEditText;

	private Bundle extras;
	private UserDetails userDetails;
	private Uri imageUri;

	private boolean isVideo;

	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp);
		getSupportActionBar().setTitle(getResources().getString(R.string.label_upload_file));
		applyToolbarStyle(toolbar);
	}

	/**
	 * A missing isVideo key counts as an image. The caller must supply extra_user_details, because
	 * showPreview reads its content on every resume.
	 */
	private void readArguments(Bundle bundle) {
		userDetails = (UserDetails) bundle.getParcelable("extra_user_details");
		imageUri = (Uri) bundle.getParcelable("imageUri");
		isVideo = bundle.containsKey("isVideo")? bundle.getBoolean("isVideo"):false;
	}

	private void bindViews() {
		imageView = (ImageView) findViewById(R.id.previewImageView);
		shareEditText = (EditText) findViewById(R.id.shareEditText);
		captionEditText = (EditText) findViewById(R.id.captionEdittext);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
	}

	private void showPreview() {

		// The share text is filled in only while the field is empty, so a resume keeps what the
		// user typed.
		String content = userDetails.content;
		if (!AppUtils.isNullOrEmpty(content) && shareEditText.length() == 0) {
			shareEditText.setText(content);
		}

		// Any decode failure, including OutOfMemoryError, is only printed, so the image view stays
		// empty and the screen stays open.
		try {
			if (!isVideo)  {
				File file  = new File(UriUtils.getPath(App.getInstance().getApplicationContext(), imageUri));
				AppUtils.prepareFile(file);
				Bitmap myBitmap = BitmapUtils.decodeFile(file.getAbsolutePath());
				imageView.setImageBitmap(myBitmap);
			} else {
				// Videos get no preview
				imageView.setVisibility(View.GONE);
			}

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the screen opens, even though the layout holds text
		// fields.
		getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_upload_file);
		setupToolbar();
		bindViews();

		// The bundle is kept in a field because send writes its results into it, so the result
		// also carries every other extra the caller passed in.
		extras = getIntent().getExtras();
		readArguments(extras);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.upload_file_menu, menu);
		setMenuItemIcon(menu, R.id.action_send, R.drawable.ic_send_white_24dp);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Logger.d("UploadFileActivity , onOptionsItemSelected(), " + AppUtils.describeMenuItem(item, true));

		// Both branches fill this one intent; Home returns it with RESULT_CANCELED but does not
		// call finish here.
		Intent intent = new Intent();

		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED, intent);
			break;
		case R.id.action_send:
			try {

				// With no image there is nothing to upload, so the screen still closes, but with
				// RESULT_CANCELED.
				if (imageUri == null) {
					setResult(RESULT_CANCELED, intent);
				} else {
					extras.putParcelable("extra_user_details", userDetails);
					extras.putParcelable("imageUri", imageUri);
					extras.putString("title", captionEditText.getText().toString());
					extras.putString("comment", commentEditText.getText().toString());
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
				}

				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the image is decoded again each time.
		showPreview();
		ThemeUtils.applyTheme(this, toolbar, userSession);
	}
}
