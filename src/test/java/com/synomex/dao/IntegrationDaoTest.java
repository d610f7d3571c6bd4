/*
 * Exercises IntegrationDao on the app database after parseUserParams makes u1 in org o1 the
 * current user. The DAO is built three ways: with only a context for queries, around an
 * Integration for insert, update and delete, or from a JSONObject whose fields are merged over any
 * stored row with the same integration id. store inserts a row with chosen fields. describe and
 * names flatten results into strings, so one assertion checks many fields or an order.
 */
package com.synomex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.synomex.core.integration.Integration;
import com.synomex.parser.ResponseParser;
import com.synomex.preferences.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntegrationDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final IntegrationDao dao = new IntegrationDao(context);

    @Before
    public void signedIn() throws Exception {
        // findForCurrentUser matches on this user, so i4, owned by u2, is not found.
        ResponseParser.parseUserParams(new JSONObject("{\"user\":{\"userId\":\"u1\",\"orgId\":\"o1\"}}"));
    }

    @Test
    public void insertFindListUpdateDelete() {
        // insert returns the new row id, which describe later shows through getId.
        int id = store("i1", "u1", "beta", 2, false, false);
        assertTrue(id > 0);
        store("i2", "u1", "Alpha", 1, true, true);
        store("i3", "u1", "gamma", 0, true, false);
        store("i4", "u2", "Delta", 1, true, false);
        assertEquals("beta", dao.findForCurrentUser("i1").getIntegrationName());
        assertNull(dao.findForCurrentUser("i4"));
        assertEquals("u2", dao.getByIntegrationId("i4").getAuthUserId());
        assertEquals("beta,Alpha,gamma", names(dao.listForUser("u1")));
        // A user with no rows gets null, not an empty list.
        assertNull(dao.listForUser("u9"));
        assertEquals("beta,gamma,Alpha", names(dao.listForUserSorted("u1", true)));
        // With false the order follows sort ascending (gamma 0, Alpha 1, beta 2); true gives the
        // different order in the expected string.
        assertEquals("gamma,Alpha,beta", names(dao.listForUserSorted("u1", false)));
        // Custom apps across all users; passing true keeps only Alpha, the one stored with version
        // changed.
        assertEquals("Alpha,Delta,gamma", names(dao.listCustomApps(false)));
        assertEquals("Alpha", names(dao.listCustomApps(true)));
        assertEquals("gamma,Alpha", names(dao.listCustomAppsForUser("u1", false)));
        assertEquals("Alpha,beta,Delta,gamma", names(dao.listAll()));

        Integration stored = dao.findForCurrentUser("i1");
        stored.setLabel("Gate");
        stored.setOAuth(true);
        // Writing through a DAO built on the read object persists the new label and OAuth flag
        // under the same id.
        new IntegrationDao(context, stored).update();
        Integration read = dao.findForCurrentUser("i1");
        assertEquals(id + " beta null Gate 2 0 true false 0", describe(read));
        assertTrue(new IntegrationDao(context, read).delete());
        // A second delete of the same row reports false.
        assertFalse(new IntegrationDao(context, read).delete());
        assertNull(dao.findForCurrentUser("i1"));
    }

    @Test
    public void jsonPayloadMergesIntoStoredRowWithoutWriting() throws Exception {
        // apiURL maps to the config URL, ver to the app version and isOauth to the OAuth flag;
        // before insert the id is 0 and version-changed is true.
        IntegrationDao first = new IntegrationDao(context, new JSONObject("{\"integrationID\":\"i1\",\"name\":\"Old\","
                + "\"apiURL\":\"http://old\",\"label\":\"Label\",\"isOauth\":true,\"sort\":5,\"ver\":3}"));
        assertEquals("0 Old http://old Label 5 3 true true 0", describe(first.getIntegration()));
        int id = first.insert();
        // Same integration id: name and version are overwritten, absent or empty fields (apiURL,
        // label) keep stored values, hideMobileHeader becomes 1, and the stored row id is reused.
        Integration merged = new IntegrationDao(context, new JSONObject(
                "{\"integrationID\":\"i1\",\"name\":\"New\",\"ver\":4,\"label\":\"\",\"hideMobileHeader\":1}")).getIntegration();
        assertEquals(id + " New http://old Label 5 4 true true 1", describe(merged));
        // Building the merged object writes nothing; the row still says Old.
        assertEquals("Old", dao.getByIntegrationId("i1").getIntegrationName());
        // A payload without integrationID is rejected.
        assertThrows(Exception.class, () -> new IntegrationDao(context, new JSONObject("{\"name\":\"x\"}")));
    }

    @Test
    public void keysAndPayload() throws Exception {
        store("i1", "u1", "A", 0, false, false);
        store("i1", "u2", "A", 0, false, false);
        store("i2", "u1", "B", 0, false, false);
        // Keys go to every row with id i1 whatever its user, while i2 stays null null 0.
        IntegrationDao.updateKeys("i1", "sec", "tok", 1500);
        assertEquals("sec tok 1500,sec tok 1500,null null 0", keys());
        IntegrationDao.clearKeys();
        // clearKeys leaves both keys as empty strings and the expiry at 0 on every row.
        assertEquals("  0,  0,  0", keys());

        SessionManager prefs = new SessionManager(context);
        prefs.putString("intID", "int-chat");
        prefs.putString("appVersion", "3");
        // The payload is a one-element array built from the intID and appVersion preferences, the
        // version under key ver.
        assertEquals("[{\"intID\":\"int-chat\",\"ver\":\"3\"}]", IntegrationDao.buildIntegrationPayload(false).toString());
    }

    private int store(String id, String user, String name, int sort, boolean custom, boolean versionChanged) {
        Integration integration = new Integration();
        integration.setIntegrationId(id);
        integration.setAuthUserId(user);
        integration.setIntegrationName(name);
        integration.setSort(sort);
        integration.setCustomApp(custom);
        integration.setAppVerChanged(versionChanged);
        return new IntegrationDao(context, integration).insert();
    }

    private String keys() {
        StringBuilder out = new StringBuilder();
        for (Integration i : dao.listAll())
            out.append(out.length() == 0 ? "" : ",").append(i.getSecretKey() + " " + i.getTokenKey() + " " + i.getExpiredTime());
        return out.toString();
    }

    private static String describe(Integration i) {
        return i.getId() + " " + i.getIntegrationName() + " " + i.getConfigUrl() + " " + i.getLabel() + " " + i.getSort() + " "
                + i.getAppVersion() + " " + i.isOAuth() + " " + i.isAppVerChanged() + " " + i.getHideMobileHeader();
    }

    private static String names(List<Integration> integrations) {
        StringBuilder out = new StringBuilder();
        for (Integration integration : integrations)
            out.append(out.length() == 0 ? "" : ",").append(integration.getIntegrationName());
        return out.toString();
    }
}
