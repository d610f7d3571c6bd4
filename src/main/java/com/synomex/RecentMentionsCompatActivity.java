package com.synomex;

import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import com.synomex.core.UserSession;
import com.synomex.fragments.ChatListFragment;
import com.pakguardresident.R;

/**
 * "For you": the messages that mention the current user, newest first, with their senders.
 */
public class RecentMentionsCompatActivity extends BaseActivity {

    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserCommunicationActivity.setupScreen(this, R.layout.chats_list_screen, getString(R.string.action_for_you));
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
                getContentResolver().query(UserCommunicationActivity.MESSAGES, null, "mentions LIKE ?",
                        new String[]{"%" + UserSession.getInstance().getUserId() + "%"}, "sortDate DESC"),
                new String[]{"name", "message_content"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ChatListFragment.showList(getWindow().getDecorView(), adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.changeCursor(null);
    }
}
