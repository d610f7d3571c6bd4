/*
 * Renders a chat message as a tappable view button and, on tap, opens the message or its first
 * attachment. setMessage stores the message both in a field and as the view tag, and onClick reads
 * it back from the tag after a connectivity check. A picture attachment goes to an external
 * viewer. A named file or an attachment URL goes to WebAppActivity. A message without a usable
 * attachment falls back to openInWebApp.
 */
package com.synomex.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.synomex.WebAppActivity;
import com.synomex.preferences.SessionManager;
import com.synomex.model.Attachment;
import com.synomex.model.ChatMessage2;
import com.synomex.core.UserSession;
import com.synomex.utils.AppUtils;
import com.pakguardresident.R;

import java.io.File;

public class MessageViewButton extends PostOrNoteView {


    Context context;

    private ChatMessage2 item;

    private SessionManager sessionManager;

    /**
     * The superclass constructor calls applyStyle before this constructor assigns context and
     * sessionManager, so an applyStyle override here must use only its parameter, never these
     * fields.
     */
    public MessageViewButton(Context context) {
        super(context);
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    /**
     * Opens the parse URL followed by the message's URL path, with no file name or remote URL;
     * when the parse URL is null nothing opens.
     */
    private void openInWebApp(ChatMessage2 item) {

        item.getDomainUrl(context);
        String parseUrl = item.getParseUrl(context);
        if(parseUrl==null)
            return;
        String newUrl = parseUrl + item.getUrlPath();
        WebAppActivity.launch(context, newUrl, null, null,
                null, item.getMessageId(), item.getTitle() , "/view_from_chat");
    }

    @Override
    public void applyStyle(Context context) {
        super.applyStyle(context);


    }

    @Override
    public void setMessage(ChatMessage2 item) {
        // A null message is ignored, leaving any earlier message, tag and text in place; the
        // superclass setMessage is not called, so its own message field is never set from here.
        if(item == null)return;
        this.item = item;
        setTag(this.item);
        final String text = getContext().getResources().getString(R.string.view_button_text);
        setText(text);
    }

    @Override
    public void onClick(View v) {
        // The superclass checks its own message field, which this class never fills, so this call
        // only logs and returns.
        super.onClick(v);
        try {

            // Checked before anything else, so with no connection only a toast appears, even for
            // an already downloaded file.
            if (!AppUtils.isNetworkAvailable(context)) {
                AppUtils.showToast(context, R.string.network_connection_unavailable);
                return;
            }

            if (item != null) {

                ChatMessage2 message = (ChatMessage2) getTag();
                UserSession userSession = UserSession.getInstance();

                // Only the first attachment is used; a null or empty list goes straight to
                // openInWebApp.
                if (message.getAttachments() !=null && message.getAttachments().size()>0) {

                    Attachment attachment = message.getAttachments().get(0);
                    if(attachment==null)
                        return;
                    if(attachment.getType() == Attachment.TYPE_PICTURE) {
                        // Pictures open in an external viewer
                        context.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.getUrl())));
                        return;
                    }
                    // Stays empty when no downloaded file name is stored, so WebAppActivity then
                    // gets an empty local URL alongside the remote one.
                    String downloadedUrl = "";
                    if (!TextUtils.isEmpty(attachment.getFileName())) {

                        if (!TextUtils.isEmpty(message.getDownloadedFileName())) {
                            File folder = AppUtils.getDownloadDir();
                            Uri dirUri = Uri.fromFile(folder);
                            downloadedUrl = dirUri.toString() + "/" + message.getDownloadedFileName();
                        }

                        WebAppActivity.launch(context, downloadedUrl, attachment.getFileName(), message.getDomainUrl(context) + attachment.getUrl(),
                                attachment.getName(), message.getMessageId(), message.getTitle(), "/view_from_chat");
                        return;

                    } else if (!TextUtils.isEmpty(attachment.getUrl())) {


                        final String domain = message.getDomainUrl(context);
                        if (domain == null) {
                            return;
                        }
                        if (userSession == null) {
                            return;
                        }
                        String attachUrl = "";
                        // Placeholders are filled only when ":userID" occurs:
                        // "/f/:userID/:orgID/a.pdf" with user u1 and org o2 becomes domain +
                        // "/f/u1/o2/a.pdf", while a URL holding only ":orgID" is used unchanged.
                        int userIdIndex = attachment.getUrl().indexOf(":userID");

                        if (userIdIndex != -1) {
                            String path = attachment.getUrl().replace(":userID", userSession.getUserId());
                            path = path.replace(":orgID", userSession.getOrgId());
                            attachUrl = domain + path;

                        } else {
                            attachUrl = domain + attachment.getUrl();
                        }

                        // The remote URL argument keeps the unfilled template, and the last
                        // argument is null when placeholders were filled.
                        WebAppActivity.launch(context, attachUrl, null, message.getDomainUrl(context) + attachment.getUrl(),
                                attachment.getName(), message.getMessageId(), message.getTitle(), (userIdIndex != -1) ? null : "/view_from_chat");
                        return;

                    }


                }

                // Reached when there is no attachment or the first one has neither a file name nor
                // a URL.
                openInWebApp(message);
            }
        } catch (Exception ex) {
            // Any failure, such as no activity handling the picture intent, is only printed, so
            // the tap then does nothing visible.
            ex.printStackTrace();
        }
    }

}
