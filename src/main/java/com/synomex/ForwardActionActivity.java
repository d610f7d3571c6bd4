package com.synomex;

import android.os.Bundle;
import android.widget.TextView;

import com.pakguardresident.R;

/**
 * Opens with the forwarded text ("extra_fwd_msg") and shows it.
 */
public class ForwardActionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserCommunicationActivity.setupScreen(this, R.layout.chats_text_screen, getString(R.string.chats_forward_title));
        ((TextView) findViewById(android.R.id.text1)).setText(getIntent().getStringExtra("extra_fwd_msg"));
    }
}
