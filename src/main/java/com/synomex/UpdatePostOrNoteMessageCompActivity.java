package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.synomex.fragments.MessageFragment;
import com.synomex.model.ChatMessage2;
import com.pakguardresident.R;

/**
 * The post or note editor. It opens with the post or note that PostOrNoteView passes
 * (MessageFragment reads it from the extras), or empty for a new one ("extra_type" 1 = post,
 * 2 = note); the text can be written when it is new or "isEditVisible" is given. Next hands the
 * text on to SendToCompActivity, which sends it to the people chosen there.
 */
public class UpdatePostOrNoteMessageCompActivity extends BaseActivity {

    private MessageFragment fragment;
    private EditText contentEdit;

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, UpdatePostOrNoteMessageCompActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new MessageFragment();
        fragment.setArguments(getIntent().getExtras());
        // The fragment has no view; committing now runs its onCreate, which fills its fields.
        getSupportFragmentManager().beginTransaction().add(fragment, "MessageFragment").commitNow();
        if (fragment.messageType == 0) {
            fragment.messageType = getIntent().getIntExtra("extra_type", 1) == 1 ? ChatMessage2.TYPE_POST : ChatMessage2.TYPE_NOTE;
        }
        UserCommunicationActivity.setupScreen(this, R.layout.post_or_note_editor,
                getString(fragment.messageType == ChatMessage2.TYPE_POST ? R.string.label_post : R.string.label_note));
        contentEdit = (EditText) findViewById(android.R.id.text1);
        contentEdit.setText(fragment.content);
        contentEdit.setEnabled(fragment.messageId == null || getIntent().getBooleanExtra("isEditVisible", false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_next, Menu.NONE, R.string.label_next).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_next) return super.onOptionsItemSelected(item);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", fragment.messageType);
        bundle.putString("extra_messageContent", contentEdit.getText().toString());
        SendToCompActivity.start(this, bundle);
        finish();
        return true;
    }
}
