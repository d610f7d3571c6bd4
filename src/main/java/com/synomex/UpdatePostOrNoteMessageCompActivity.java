package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synomex.fragments.MessageFragment;
import com.pakguardresident.R;

/**
 * The post or note that PostOrNoteView passes: MessageFragment reads it from the extras, and the
 * screen shows its content under a "Post" or "Note" title.
 */
public class UpdatePostOrNoteMessageCompActivity extends BaseActivity {

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, UpdatePostOrNoteMessageCompActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(getIntent().getExtras());
        // The fragment has no view; committing now runs its onCreate, which fills its fields.
        getSupportFragmentManager().beginTransaction().add(fragment, "MessageFragment").commitNow();
        UserCommunicationActivity.setupScreen(this, R.layout.chats_text_screen,
                getString(fragment.message.isPost() ? R.string.label_post : R.string.label_note));
        ((TextView) findViewById(android.R.id.text1)).setText(fragment.content);
    }
}
