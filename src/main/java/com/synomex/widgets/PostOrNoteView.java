/*
 * Shows a styled, clickable label reading post or note for a chat message and opens the
 * post-or-note editor activity on tap. The constructor chain ends in applyStyle, which makes the
 * view its own click listener, and setMessage then supplies the message and label. onClick sends
 * posts and notes alike to openEditor, which packs the message into a Bundle through getBundle and
 * starts the editor only from an Activity context.
 */
package com.synomex.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synomex.UpdatePostOrNoteMessageCompActivity;
import com.synomex.model.ChatMessage2;
import com.synomex.utils.FontUtils;
import com.synomex.utils.FragmentLauncher;
import com.synomex.utils.Logger;
import com.pakguardresident.R;

public class PostOrNoteView extends TextView implements View.OnClickListener {

    private ChatMessage2 message;

    public PostOrNoteView(Context context) {
        this(context, null);
    }

    public PostOrNoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostOrNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    /**
     * Only delegates, so posts and notes reach the editor by the same path.
     */
    private void onEditClick(View v) {
        openEditor(v);
    }

    private void openEditor(View v) {
        // With a context that is not an Activity, such as an application context, the tap does
        // nothing.
        if(getContext() instanceof Activity)
        {
            final Bundle data = getBundle();
            // Editable notes also get extra_type 3 and a visible edit control.
            if(message.getMessageType() == ChatMessage2.TYPE_EDITABLE_NOTE){
                data.putInt("extra_type", 3);
                data.putBoolean("isEditVisible", true);
            }
            UpdatePostOrNoteMessageCompActivity.start(((Activity)getContext()), data);
        }

    }

    /**
     * Expects message to be non-null, which onClick ensures. The date sent is the formatted edit
     * date when formatDate returns one, otherwise the formatted creation date.
     */
    private Bundle getBundle() {
        final String createdAt = FragmentLauncher.formatDate(message.getCreatedAt());
        final String editedAt = FragmentLauncher.formatDate(message.getEditedAt());
        final String relatedDate = editedAt != null?editedAt:createdAt;
        Bundle bundle = new Bundle();
        bundle.putString("extra_message_id", message.getMessageId());
        bundle.putString("extra_sender_id", message.getSenderId());
        bundle.putString("extra_target_id", message.getTargetId());
        bundle.putString("extra_message_content", message.getText());
        bundle.putInt("extra_message_type", message.getMessageType());
        bundle.putInt("extra_chat_type", message.getChatType());
        bundle.putString("extra_message_received_date", relatedDate);
        bundle.putLong("extra_message_score", message.score);
        bundle.putInt("extra_message_added_action", message.addedAction);

        return  bundle;
    }

    /**
     * Every constructor ends here through the three-argument one, so each instance gets this style
     * and click handling.
     */
    public void applyStyle(Context context) {



        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTypeface(FontUtils.getTypeface(context));
        setTextColor(context.getResources().getColor(R.color.color_primary));
        setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_next, 0);
        setOnClickListener(this);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's selectable item background so the view shows press feedback, then
        // uses its resource ID as the background.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        setBackgroundResource(typedValue.resourceId);
        setFocusable(true);
        setClickable(true);
        setAlpha(0.87f);

        // Four density-independent pixels: at density 2.0 this is 8 px. The right padding is 0, so
        // the trailing arrow drawable sits at the edge.
        final int padding = (int)(4 * (getResources().getDisplayMetrics().density));
        setPadding(padding, padding, 0, padding);
    }

    public void setMessage(ChatMessage2 message) {
        if(message == null)return;
        this.message = message;
        setTag(this.message);
        // isPost picks the post label; every other message, including one that is neither post nor
        // note, gets the note label.
        final int resId = this.message.isPost()? R.string.label_post: R.string.label_note;
        final String text = getContext().getResources().getString(resId);
        setText(text);
    }

    @Override
    public void onClick(View v) {
        Logger.d("PostOrNoteView , onClick(), "+ (message == null?"mPostOrNoteMessage object is null":getText()));
        if(message == null)return;
        // A message that is neither a post nor a note is ignored.
        if(message.isPost()) {
            onEditClick(v);
        }else if(message.isNote()){
            openEditor(v);
        }
    }

}
