/*
 * Shows a dialog of actions for one chat message passed in the arguments under message_result: it
 * shows the sender, time and text, and offers copy, forward and share. onCreateView reads the
 * arguments before binding views, since every binding and action reads the message field. onStart
 * sizes the dialog window from the screen width, narrowed outside portrait and reduced by a 24dp
 * margin. onConfigurationChanged stores the new orientation and reruns that sizing.
 */
package com.synomex.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.ForwardActionActivity;
import com.synomex.core.ChatMessage;
import com.synomex.core.UserSession;
import com.synomex.utils.AppUtils;
import com.synomex.utils.FragmentLauncher;
import com.synomex.utils.ShareUtils;
import com.synomex.utils.ThemeUtils;
import com.pakguardresident.R;

public class MessageOptionsDialogFragment extends DialogFragment {

	/**
	 * Orientation that onStart uses to pick the width; it is set in onCreateView and updated in
	 * onConfigurationChanged.
	 */
	private int orientation;
	private ChatMessage message;
	private String displayName, messageId;
	
	public static MessageOptionsDialogFragment newInstance() {
		return new MessageOptionsDialogFragment();
	}
	
	/**
	 * Needs loadArguments to have run, since every line below reads message. The photo view is
	 * hidden unconditionally here.
	 */
	private void bindViews(final View view) {
		TextView displayNameText = (TextView) view.findViewById(R.id.displayName);
		displayNameText.setText(String.format("%s", displayName));
		TextView timestampText = (TextView) view.findViewById(R.id.timestamp);
		timestampText.setText(FragmentLauncher.formatDate(message.getMessage().getCreatedAt()));
		ImageView imageView = (ImageView) view.findViewById(R.id.photo_view);
		imageView.setVisibility(View.GONE);
		
		// The title background comes from the session theme. Below, theme id 2 gets the
		// light-material primary text colour for name and time, and every other id gets the dark
		// one.
		view.findViewById(R.id.dialogTitleLayout).setBackgroundResource(ThemeUtils.getTitleBackground(UserSession.getInstance()));
		((TextView) view.findViewById(R.id.displayName)).setTextColor(
				UserSession.getInstance().getThemeId() == 2 ? getResources().getColor(R.color.primary_text_default_material_light) : 
														    getResources().getColor(R.color.primary_text_default_material_dark));
		((TextView) view.findViewById(R.id.timestamp)).setTextColor(
				UserSession.getInstance().getThemeId() == 2 ? getResources().getColor(R.color.primary_text_default_material_light) : 
														    getResources().getColor(R.color.primary_text_default_material_dark));
		
		if (message.getMessage().getText() != null) {
			((TextView) view.findViewById(R.id.chat_content)).setText(AppUtils.toDisplayText(message.getMessage().getText()));
		}
		// The copy button is hidden whenever the message has an attachment list, even if it also
		// has text.
		if (message.getMessage().getAttachments() != null) {
			view.findViewById(R.id.btn_copy).setVisibility(View.GONE);
		}
		
		view.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyMessage();
			}
		});
		view.findViewById(R.id.btn_forward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				forwardMessage();
			}
		});
		view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				shareMessage();
			}
		});
	}
	
	/**
	 * Clipboard failures are only printed; the confirmation toast after the try is shown either
	 * way.
	 */
	private void copyToClipboard(String result) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("label", result));
        } catch (RuntimeException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        AppUtils.showToast(getActivity(), R.string.copy_to_clipboard);
	}
	
	/**
	 * The arguments must hold a ChatMessage under message_result, because message is dereferenced
	 * straight away. displayName comes from the user, else from the contact, else stays unset.
	 */
	private void loadArguments() {
		if (getArguments() != null) {
			message = (ChatMessage) getArguments().getParcelable("message_result");
		}
		messageId = message.getMessage().getMessageId();
		if (message.getMessage().getUser() != null) {
			displayName = message.getMessage().getUser().name;
		} else if (message.getMessage().getContact() != null) {
			displayName = message.getMessage().getContact().name;
		} else {
			return;
		}
	}
	
	/**
	 * Copies the display form of the text rather than the raw text, and dismisses only when there
	 * was text to copy.
	 */
	public void copyMessage() {
		if (!TextUtils.isEmpty(message.getMessage().getText())) {
			copyToClipboard(AppUtils.toDisplayText(message.getMessage().getText()).toString());
			dismiss();
		}
	}
	
	/**
	 * Only non-empty text is shared, through ShareUtils with false as the flag; the dialog stays
	 * open afterwards.
	 */
	public void shareMessage() {
		if (!TextUtils.isEmpty(message.getMessage().getText())) {
			ShareUtils.shareText(getActivity(), AppUtils.toDisplayText(message.getMessage().getText()).toString(), false);
		} else {
			message.getMessage().getAttachments();
		}
	}

	/**
	 * Forwards the raw text and content type to ForwardActionActivity, then closes both this
	 * dialog and the host activity. With empty text nothing happens.
	 */
	public void forwardMessage() {
		if (!TextUtils.isEmpty(message.getMessage().getText())) {
			Intent intent = new Intent(getActivity(), ForwardActionActivity.class);
			intent.putExtra("extra_fwd_msg", message.getMessage().getText());
			intent.putExtra("extra_content_type", message.getMessage().getContentType());
			getActivity().startActivity(intent);
			dismiss();
			getActivity().finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
		}
		// Rerunning onStart reapplies the window width for the orientation stored just above.
		onStart();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			// Window features must be requested before the dialog's content is set, which
			// DialogFragment does after onCreateView returns.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.fragment_dialog_search_message_view, container, false);
		orientation = getResources().getConfiguration().orientation;
		loadArguments();
		bindViews(view);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			int width = 0;
			// Display.getSize exists from API 13; older devices fall back to the deprecated
			// getWidth.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		        Display display = getActivity().getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				width = size.x;
			} else {
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				width = display.getWidth();
			}
			// Outside portrait the dialog takes 80% of the screen width
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				width = (int) (width * 0.8);
			}
			// The 24dp margin is taken off after the 80% cut. For example, a 1920 px landscape
			// width becomes 1536, and at a density of 2 the margin is 48 px, giving 1488. The
			// window's current height is kept.
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
			width -= margin;
			int height = getDialog().getWindow().getAttributes().height;
			getDialog().getWindow().setLayout(width, height);
		}
	}
	
}
