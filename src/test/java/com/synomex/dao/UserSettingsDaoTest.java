/*
 * Stores a settings JSON for the user and org set by parseUserParams and reads it back with
 * findSettings by user id and org id. Nested single and groups lists are kept as JSON array text,
 * and a missing list reads back as "[]". A second save replaces the same row and keeps its id.
 * Fields absent from that second JSON come back as false or "[]" rather than their earlier values.
 */
package com.synomex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.synomex.core.UserSettings;
import com.synomex.parser.ResponseParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saveFromJsonStoresNestedSettingsForCurrentUser() throws Exception {
        // saveFromJson takes no user or org, so they must be set here first.
        ResponseParser.parseUserParams(new JSONObject("{\"user\":{\"userId\":\"u1\",\"orgId\":\"o1\"}}"));
        UserSettingsDao.saveFromJson(context, new JSONObject("{\"notifications\":true,\"snooze\":5,\"desktop\":true,"
                + "\"desktopSettings\":{\"single\":[\"u2\"],\"groups\":[\"g1\"]},\"push\":true,"
                + "\"pushSettings\":{\"single\":[],\"groups\":[\"g2\"]},\"email\":false,\"emailSettings\":{\"single\":[\"u3\"]},"
                + "\"emailDigest\":true,\"digestInterval\":24,\"emailReply\":true,\"replyTime\":30}"));
        UserSettings saved = UserSettingsDao.findSettings(context, "u1", "o1");
        assertTrue(saved.isNotifications() && saved.isDesktopSetting() && saved.isPushSetting() && !saved.isEmailSetting()
                && saved.isEmailDigest() && saved.isEmailReply());
        assertEquals("5 24 30", saved.getSnooze() + " " + saved.getDigestInterval() + " " + saved.getReplyTime());
        assertEquals("[\"u2\"] [\"g1\"] [] [\"g2\"] [\"u3\"] []", saved.getDesktopSettingsUsers() + " "
                + saved.getDesktopSettingsGroups() + " " + saved.getPushSettingsUsers() + " " + saved.getPushSettingsGroups()
                + " " + saved.getEmailSettingsUsers() + " " + saved.getEmailSettingsGroups());

        // Only snooze is given, so every other field is reset, as the next assertion shows.
        UserSettingsDao.saveFromJson(context, new JSONObject("{\"snooze\":1}"));
        UserSettings again = UserSettingsDao.findSettings(context, "u1", "o1");
        assertEquals(saved.getId(), again.getId());
        assertEquals("1 false []", again.getSnooze() + " " + again.isNotifications() + " " + again.getDesktopSettingsUsers());
        // Lookups match both keys: another org or an empty user id returns null.
        assertNull(UserSettingsDao.findSettings(context, "u1", "o2"));
        assertNull(UserSettingsDao.findSettings(context, "", "o1"));
    }
}
