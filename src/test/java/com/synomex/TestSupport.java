package com.synomex;

import android.content.ContentValues;

import com.synomex.download.ActionData;
import com.synomex.download.ApiResult;
import com.synomex.download.SyncTask;
import com.synomex.parser.ResponseParser;
import com.synomex.service.AppConfig;
import com.synomex.stub.StubServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test helpers: the stub server, a signed-in session with its synced data, waiting for background work. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A rule: a fresh stub server for each test, signed in when given a user id and password; stopped after. */
    public static final class Server extends ExternalResource {
        private final String[] user;
        public StubServer stub;

        public Server(String... userIdAndPassword) {
            user = userIdAndPassword;
        }

        @Override
        protected void before() throws Throwable {
            stub = startServer();
            if (user.length == 2) signIn(user[0], user[1]);
        }

        @Override
        protected void after() {
            stub.stop();
        }
    }

    /** Starts a fresh stub server on 127.0.0.1 and points the app's settings at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        AppConfig.serverUrl = server.baseUrl;
        AppConfig.directionsUrl = server.directionsUrl;
        return server;
    }

    /**
     * Signs in as AuthenticationFragment does once the server accepts: stores the reply's "user"
     * object, then runs the sync that fills the database.
     */
    public static void signIn(String userId, String password) throws Exception {
        JSONObject reply = post("user/signin", new JSONObject().put("userId", userId).put("password", password));
        ResponseParser.parseUserParams(reply);
        final boolean[] done = {false};
        SyncTask.start(null, new ActionData.Callback() {
            @Override
            public void onSuccess(ApiResult result) {
                done[0] = true;
            }

            @Override
            public void onError(ApiResult result) {
                throw new AssertionError("sync failed: " + result.getErrorMessage());
            }
        });
        waitFor(() -> done[0]);
    }

    /** POSTs a JSON body to the stub server (as a client that is not the app) and returns its reply. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.serverUrl + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Content values from alternating column names and values. */
    public static ContentValues values(Object... namesAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < namesAndValues.length; i += 2)
            values.put((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
        return values;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out waiting");
    }
}
