/*
 * Exercises the chat screens reached from the home activity, with a stub server rule built with a
 * resident's user ID and password. openHome builds a fresh home activity before each test. Each
 * test opens a screen through its start method or a menu item and reads lists through list and
 * row, which wait for adapters to be attached after data loads. Some tests append messages to the
 * stub's data and sign in before opening a conversation. Helpers such as compact, conversation,
 * options, sendPicture and page wrap the repeated navigation.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pakguardresident.R;
import com.synomex.core.FieldDefinition;
import com.synomex.core.UserDetails;
import com.synomex.fragments.ChatListFragment;
import com.synomex.fragments.ContactListFragment;
import com.synomex.fragments.MessageFragment;
import com.synomex.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server("u-100", "Resident#2024");

    /**
     * The home activity for the current test; every screen in these tests is started from it.
     */
    private MainActivity home;

    @Before
    public void openHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Finds the list by the platform list id and blocks until an adapter is set, because the
     * adapter is attached only after data arrives.
     */
    private static ListView list(View root) throws InterruptedException {
        ListView list = root.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds a fresh row view from the adapter rather than reading an on-screen child, so rows
     * that are not laid out yet can be read too.
     */
    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void recentChatsListNewestFirstAndTapOpensConversation() throws Exception {
        // The menu item opens the recent chats screen. The rebuilt screen from Screens.rotated
        // must still hold exactly one fragment.
        Shadows.shadowOf(home).clickMenuItem(R.id.menu_recent_chats);
        Intent recent = Screens.next(home, ChatRecentCompactActivity.class);
        assertEquals(1, Screens.rotated(ChatRecentCompactActivity.class, recent).getSupportFragmentManager().getFragments().size());
        ChatRecentCompactActivity screen = Screens.open(ChatRecentCompactActivity.class, recent);
        ListView list = list(screen.getWindow().getDecorView());
        // Two chats are listed: the group first, then the user conversation.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Block A Residents", row(list, 0));
        assertEquals("Bilal Ahmed", row(list, 1));
        // Clicking position 1 opens the conversation and passes the user's details as a
        // parcelable, including the phone number.
        list.performItemClick(null, 1, 0);
        UserDetails bilal = Screens.next(screen, UserCommunicationActivity.class).getParcelableExtra("extra_user_details");
        assertEquals("u-101", bilal.userId);
        assertEquals("+923001110002", bilal.phoneNumber);
    }

    @Test
    public void chatTabsTitledFromJsonOrDefaultsAndNewChatMenu() throws Exception {
        // The title argument is a JSON string. chatSegmentTitle names tab 0 and groupByTitle names
        // tab 2, while tab 1 keeps "Groups".
        Bundle args = new Bundle();
        args.putString("title", "{\"chatSegmentTitle\":\"All\",\"groupByTitle\":\"Neighbours\"}");
        ConfigTabActivity.start(home, args);
        ConfigTabActivity tabs = Screens.opened(home, ConfigTabActivity.class);
        assertEquals("All", tabs.tabLayout.getTabAt(0).getText());
        assertEquals("Groups", tabs.tabLayout.getTabAt(1).getText());
        assertEquals("Neighbours", tabs.tabLayout.getTabAt(2).getText());
        // Expected row counts for each tab. Only the third tab is a ContactListFragment.
        int[] counts = {2, 1, 4};
        for (int i = 0; i < 3; i++) {
            Fragment page = (Fragment) tabs.viewPager.getAdapter().instantiateItem(tabs.viewPager, i);
            assertEquals(i == 2, page instanceof ContactListFragment);
            assertEquals(counts[i], list(page.getView()).getAdapter().getCount());
        }

        // With an empty bundle the tabs fall back to "Recent" and "Members". Add-new-chat sends
        // fragmentID 9 with both the group-with and the public-group flags set.
        ConfigTabActivity.start(home, new Bundle());
        ConfigTabActivity plain = Screens.opened(home, ConfigTabActivity.class);
        assertEquals("Recent", plain.tabLayout.getTabAt(0).getText());
        assertEquals("Members", plain.tabLayout.getTabAt(2).getText());
        Shadows.shadowOf(plain).clickMenuItem(R.id.action_add_new_chat);
        Intent next = Screens.next(plain, CommonActivity.class);
        assertEquals(9, next.getIntExtra("fragmentID", 0));
        assertTrue(next.getBooleanExtra("extra_is_group_with", false));
        assertTrue(next.getBooleanExtra("extra_is_public_group", false));
    }

    /**
     * Starts the compact screen with the given id, title and arguments, and returns the instance
     * that was just opened.
     */
    private CommonAppCompactActivity compact(int id, String title, Bundle args) {
        CommonAppCompactActivity.start(home, id, title, args);
        return Screens.opened(home, CommonAppCompactActivity.class);
    }

    @Test
    public void compactChatListsKeepTheirFlagsAndTitles() throws Exception {
        Bundle userIds = new Bundle();
        userIds.putBoolean("extra_is_user_ids", true);
        // Each case is {screen id, 1 to pass title "Mine" with the user-ids flag, expected rows}.
        // Without a title the screen shows "Recent". The floating-menu assertion passes for id 7
        // whatever the flag holds, and requires the flag to be false for every other id.
        int[][] cases = {{1, 0, 2}, {4, 1, 1}, {7, 1, 1}, {10, 0, 2}};
        for (int[] c : cases) {
            CommonAppCompactActivity screen = compact(c[0], c[1] == 1 ? "Mine" : null, c[1] == 1 ? userIds : new Bundle());
            assertTrue(screen.fragment instanceof ChatListFragment);
            assertEquals(c[1] == 1 ? "Mine" : "Recent", Screens.title(screen));
            assertEquals(c[2], list(screen.fragment.getView()).getAdapter().getCount());
            assertFalse(c[0] != 7 && screen.fragment.getArguments().getBoolean("extra_is_floating_menu"));
        }
        // Each entry gives a menu title and the only row expected; the title's first letter picks
        // the group or user menu item.
        String[][] menu = {{"Group chats", "Block A Residents"}, {"User chats", "Bilal Ahmed"}};
        for (String[] entry : menu) {
            Screens.press(home, entry[0].startsWith("G") ? R.id.menu_group_chats : R.id.menu_user_chats);
            CommonAppCompactActivity screen = Screens.opened(home, CommonAppCompactActivity.class);
            assertEquals(entry[0], Screens.title(screen));
            ListView chats = list(screen.fragment.getView());
            assertEquals(1, chats.getAdapter().getCount());
            assertEquals(entry[1], row(chats, 0));
        }
    }

    @Test
    public void compactContactsFilesTagsAndMembers() throws Exception {
        // An empty file in the download directory becomes the files list's first item.
        // createNewFile returns false if the file already exists, so a leftover file fails the
        // assertion.
        assertTrue(new File(AppUtils.getDownloadDir(), "rules.pdf").createNewFile());
        CommonAppCompactActivity files = compact(3, null, new Bundle());
        assertEquals("Files", Screens.title(files));
        assertEquals("rules.pdf", list(files.fragment.getView()).getAdapter().getItem(0));
        // The contacts list holds five entries, and the group is last at index 4.
        CommonAppCompactActivity contacts = compact(2, null, new Bundle());
        assertEquals("Contacts", Screens.title(contacts));
        ListView people = list(contacts.fragment.getView());
        assertEquals(5, people.getAdapter().getCount());
        assertEquals("Block A Residents", people.getAdapter().getItem(4));
        // Id 101 with a tag id lists the tagged users in the lst_view RecyclerView instead of a
        // ListView, and one user carries tag-movein.
        Bundle tag = new Bundle();
        tag.putString("extra_tag_id", "tag-movein");
        CommonAppCompactActivity tagged = compact(101, "Moved in", tag);
        assertEquals("Moved in", Screens.title(tagged));
        RecyclerView moved = tagged.findViewById(R.id.lst_view);
        assertEquals(1, moved.getAdapter().getItemCount());
        // Id 102 with no title shows an empty title instead of a default.
        CommonAppCompactActivity members = compact(102, null, new Bundle());
        assertEquals("", Screens.title(members));
        assertEquals("Ayesha Khan", list(members.fragment.getView()).getAdapter().getItem(0));
    }

    /**
     * Casts the pager's page at i to PeopleFragment and returns its recycler view. It is called
     * again after each change so that the current contents are read.
     */
    private static RecyclerView page(ViewPager pager, int i) {
        return ((SendToCompActivity.PeopleFragment) pager.getAdapter().instantiateItem(pager, i)).recyclerView;
    }

    @Test
    public void sendToTabsGroupBySearchByEmailAndSendButton() throws Exception {
        // Type 7 with message content opens the send-to screen; its three tabs hold 1, 4 and 1
        // items.
        Bundle config = new Bundle();
        config.putInt("extra_type", 7);
        config.putString("extra_messageContent", "Gate closes at 11");
        SendToCompActivity.start(home, config);
        SendToCompActivity send = Screens.opened(home, SendToCompActivity.class);
        TabLayout tabs = send.findViewById(R.id.tabs);
        assertEquals("People", tabs.getTabAt(1).getText());
        ViewPager pager = send.findViewById(R.id.viewpager);
        assertEquals(1, page(pager, 0).getAdapter().getItemCount());
        assertEquals(4, page(pager, 1).getAdapter().getItemCount());
        assertEquals(1, page(pager, 2).getAdapter().getItemCount());

        // Send stays hidden until a recipient is selected. Clicking the same row twice selects it
        // and then clears it.
        View sendButton = send.findViewById(R.id.btnSend);
        assertEquals(View.GONE, sendButton.getVisibility());
        // The row must be laid out before getChildAt can return it.
        TestSupport.waitFor(() -> page(pager, 0).getChildCount() == 1);
        page(pager, 0).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, sendButton.getVisibility());
        page(pager, 0).getChildAt(0).performClick();
        assertEquals(View.GONE, sendButton.getVisibility());

        pager.setCurrentItem(1);
        // The group-by controls sit in the people page's grandparent view, outside the recycler
        // view.
        View people = (View) page(pager, 1).getParent().getParent();
        people.findViewById(R.id.action_group_inner_layout).performClick();
        // Idling the main looper lets the picker dialog fragment be added before it is looked up
        // by tag.
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ((DialogFragment) send.getSupportFragmentManager()
                .findFragmentByTag("OrgPicker")).getDialog();
        // Choosing item 1 makes tag-block the default field definition and updates the label to
        // "Block".
        picker.getListView().performItemClick(null, 1, 1);
        assertEquals("tag-block", FieldDefinition.getDefault(send).getId());
        assertEquals("Block", ((TextView) people.findViewById(R.id.tv_action_group_by)).getText());
        // A partial address finds one person; the second query matches nobody, which empties the
        // list.
        Screens.search(send, "sana@");
        TestSupport.waitFor(() -> page(pager, 1).getAdapter().getItemCount() == 1);
        Screens.search(send, "Malik");
        TestSupport.waitFor(() -> page(pager, 1).getAdapter().getItemCount() == 0);
    }

    /**
     * Builds a stub message record from u-101 to u-100 with chat type 1 and the given type,
     * content and time.
     */
    private static JSONObject fromBilal(String id, int type, String content, long time) throws Exception {
        return new JSONObject().put("messageId", id).put("sender", "u-101").put("target", "u-100")
                .put("chatType", 1).put("type", type).put("content", content).put("time", time);
    }

    @Test
    public void conversationRowsOpenPostTargetAndOptions() throws Exception {
        // Appends a type-7 message to the stub's messages before the conversation is opened.
        server.stub.data.getJSONArray("messages").put(fromBilal("m-8", 7, "Gate timings changed", 1714558000000L));
        TestSupport.signIn("u-100", "Resident#2024");
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", UserDetails.fromUserId("u-101"));
        UserCommunicationActivity.start(home, bundle);
        UserCommunicationActivity chat = Screens.opened(home, UserCommunicationActivity.class);
        ListView list = list(chat.getWindow().getDecorView());
        // The conversation shows five rows. The reply at row 1 is rendered with the sender's name
        // prefixed to the text.
        assertEquals(5, list.getAdapter().getCount());
        ViewGroup reply = (ViewGroup) list.getAdapter().getView(1, null, list);
        assertEquals("Ayesha Khan: Thanks, I'll pick it up at six.", ((TextView) reply.getChildAt(0)).getText().toString());

        ((ViewGroup) list.getAdapter().getView(2, null, list)).getChildAt(1).performClick();
        UpdatePostOrNoteMessageCompActivity post = Screens.opened(chat, UpdatePostOrNoteMessageCompActivity.class);
        MessageFragment filled = (MessageFragment) post.getSupportFragmentManager().findFragmentByTag("MessageFragment");
        assertEquals("Gate timings changed", filled.content);
        assertEquals("u-101", filled.senderId);
        assertEquals("Post", Screens.title(post));

        // Rows 3 and 4 open the web app screen with URLs built from the stub base URL plus
        // integrations/visitor, then a pass path or a file path.
        String visitor = server.stub.baseUrl + "integrations/visitor";
        ((ViewGroup) list.getAdapter().getView(3, null, list)).getChildAt(1).performClick();
        assertEquals(visitor + "/passes/7", Screens.next(chat, WebAppActivity.class).getStringExtra("url"));
        ((ViewGroup) list.getAdapter().getView(4, null, list)).getChildAt(1).performClick();
        assertEquals(visitor + "/files/rules.pdf", Screens.next(chat, WebAppActivity.class).getStringExtra("url"));

        // Share wraps the text in a chooser, so the inner intent is read from EXTRA_INTENT. Both
        // share and copy carry the bare text without the sender prefix.
        View dialog = options(chat, reply);
        dialog.findViewById(R.id.btn_share).performClick();
        Intent share = Shadows.shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Thanks, I'll pick it up at six.", share.getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Thanks, I'll pick it up at six.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A new long-press gives a fresh options dialog for forwarding. Forwarding hands the text
        // to ForwardActionActivity and finishes the conversation.
        options(chat, reply).findViewById(R.id.btn_forward).performClick();
        assertEquals("Thanks, I'll pick it up at six.", Screens.next(chat, ForwardActionActivity.class).getStringExtra("extra_fwd_msg"));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void conversationMenuAndEditorHandOn() throws Exception {
        // Contact info is opened from a user conversation, and clone group from the g-1
        // conversation.
        UserCommunicationActivity chat = conversation("u-101");
        assertTrue(Shadows.shadowOf(chat).clickMenuItem(R.id.menu_contact_info));
        assertEquals("u-101", Screens.next(chat, ViewContactActivity.class).<UserDetails>getParcelableExtra("extra_user_details").userId);
        chat = conversation("g-1");
        assertTrue(Shadows.shadowOf(chat).clickMenuItem(R.id.action_clone_group));
        assertEquals("g-1", Screens.next(chat, CloneGroupActivity.class).getStringExtra("extra_group_unikey"));

        // Editor type 2 is titled "Note"; its next item hands the typed text to send-to with
        // extra_type 8.
        AppUtils.startEditor(home, null, 2);
        UpdatePostOrNoteMessageCompActivity editor = Screens.opened(home, UpdatePostOrNoteMessageCompActivity.class);
        assertEquals("Note", Screens.title(editor));
        ((TextView) editor.findViewById(android.R.id.text1)).setText("Lift out of order");
        assertTrue(Shadows.shadowOf(editor).clickMenuItem(R.id.menu_next));
        Intent sendTo = Screens.next(editor, SendToCompActivity.class);
        assertEquals(8, sendTo.getIntExtra("extra_type", 0));
        assertEquals("Lift out of order", sendTo.getStringExtra("extra_messageContent"));
    }

    /** Sends a picture from the conversation's menu; the preview's Send gives caption and comment, Back cancels. */
    private static void sendPicture(UserCommunicationActivity chat, boolean send) throws Exception {
        assertTrue(Shadows.shadowOf(chat).clickMenuItem(R.id.menu_send_picture));
        Screens.pickPicture(chat, Color.RED);
        // The preview is started for result, so it is built separately and its result code and
        // intent are fed back to the conversation by hand.
        Intent intent = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        UploadFileActivity preview = Screens.open(UploadFileActivity.class, intent);
        ((EditText) preview.findViewById(R.id.captionEdittext)).setText("Gate pass");
        ((EditText) preview.findViewById(R.id.commentEditText)).setText("For Sunday");
        if (send) assertTrue(Screens.press(preview, R.id.action_send));
        else preview.onBackPressed();
        Shadows.shadowOf(chat).receiveResult(intent, Shadows.shadowOf(preview).getResultCode(), Shadows.shadowOf(preview).getResultIntent());
    }

    @Test
    public void conversationSendsPictureAndItsRowOpensTheSlider() throws Exception {
        // Adds an earlier picture message with one attachment, so the slider has two pictures with
        // the new one second.
        JSONArray messages = server.stub.data.getJSONArray("messages").put(fromBilal("m-9", 1, "Lobby", 1714558000000L)
                .put("jsonData", "{\"attachments\":[{\"type\":1,\"url\":\"lobby.png\",\"name\":\"The lobby\"}]}"));
        TestSupport.signIn("u-100", "Resident#2024");
        UserCommunicationActivity chat = conversation("u-101");
        ListView list = list(chat.getWindow().getDecorView());
        // The row count is recorded before sending; the cancelled send must add nothing, and only
        // the sent picture adds one row and one upload.
        int rows = list.getAdapter().getCount();
        sendPicture(chat, false);
        sendPicture(chat, true);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == rows + 1);
        assertEquals(1, Collections.frequency(server.stub.calls, "/media/upload"));
        // The last stored message is the new one: the comment becomes its content and the caption
        // becomes its attachment name.
        JSONObject sent = messages.getJSONObject(messages.length() - 1);
        assertEquals("For Sunday", sent.getString("content"));
        assertEquals("Gate pass", sent.getJSONObject("jsonData").getJSONArray("attachments").getJSONObject(0).getString("name"));
        ViewGroup row = (ViewGroup) list.getAdapter().getView(rows, null, list);
        assertEquals("Ayesha Khan: For Sunday", ((TextView) row.getChildAt(0)).getText().toString());

        // Tapping the new row opens the slider at index 1, after the earlier lobby picture.
        Screens.click(row);
        ImageSliderActivity slider = Screens.opened(chat, ImageSliderActivity.class);
        ViewPager pager = slider.findViewById(R.id.imageSlidingViewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Gate pass", Screens.text(slider, R.id.headerTitle));
        // The current page is made first; Picasso hands over its decoded pictures in a batch 200 ms later.
        ImageView page = (ImageView) pager.getChildAt(0);
        // Each waiting round advances the looper by 250 ms, past the 200 ms batch delay.
        TestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return page.getDrawable() != null;
        });
        assertEquals(Color.RED | 0x0F0F0F, Screens.colour(page));
        // Paging back shows the earlier attachment's name, and the close button finishes the
        // slider.
        pager.setCurrentItem(0);
        assertEquals("The lobby", Screens.text(slider, R.id.headerTitle));
        Screens.click(slider.findViewById(R.id.btn_close));
        assertTrue(slider.isFinishing());
    }

    /**
     * Builds minimal user details with the id also used as the name, so the same helper serves
     * user ids and group ids.
     */
    private UserCommunicationActivity conversation(String id) {
        UserDetails user = new UserDetails();
        user.userId = id;
        user.name = id;
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", user);
        UserCommunicationActivity.start(home, bundle);
        return Screens.opened(home, UserCommunicationActivity.class);
    }

    /**
     * Long-clicks the row and idles the looper so the options dialog fragment is added, then
     * returns that dialog's view.
     */
    private static View options(UserCommunicationActivity chat, View row) {
        assertTrue(row.performLongClick());
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("MessageOptionsDialogFragment")).getView();
    }
}
