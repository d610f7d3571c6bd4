/*
 * Robolectric tests that drive RequestTask and ImageDownloaderTask against the local stub server
 * held by the TestSupport.Server rule. run sends one request and captures the single ApiResult its
 * callback delivers, asserting which branch fired. upload stores bytes on the stub and returns
 * their media ID. download then fetches that ID the way the profile photo screen does and checks
 * the listener events and the saved file. upload reads the session token, so a test must sign in
 * before calling it.
 */
package com.synomex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.synomex.App;
import com.synomex.TestSupport;
import com.synomex.constants.AppConstants;
import com.synomex.core.ContactStore;
import com.synomex.core.UserSession;
import com.synomex.listeners.ImageDownloadListener;
import com.synomex.model.ContactRepository;
import com.synomex.preferences.SessionManager;
import com.synomex.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTasksTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void requestTaskRoutesReplyToSuccessAndErrorStatusOrRefusedConnectionToError() throws Exception {
        // A sign-in with a known user and password goes to onSuccess, and the reply body carries
        // the user object.
        ApiResult[] reply = run("user/signin", "{\"userId\":\"u-103\",\"password\":\"Gate-House7\"}", true);
        assertEquals("u-103", new JSONObject(reply[0].getBody()).getJSONObject("user").getString("userId"));
        // A reply that is not 2xx (no session for the feed, 401) is an error.
        assertEquals(RequestTask.serverErrorMessage, run("sync", "{}", false)[0].getErrorMessage());
        // With the stub stopped, the connection is refused, so onError receives the connection
        // message instead of the server one.
        server.stub.stop();
        assertEquals(RequestTask.connectionErrorMessage, run("user/signin", "{}", false)[0].getErrorMessage());
    }

    @Test
    public void imageDownloaderSavesPhotoByMediaIdAndRecordsItForGroupOrUser() throws Exception {
        // Signing in first gives upload a session token to send.
        TestSupport.signIn("u-100", "Resident#2024");
        Context context = App.getInstance();
        // Group case: userId is null and groupId is set, so the saved path is looked up through
        // ContactStore under the group ID.
        String groupPhoto = download(upload("g-1", "group icon"), "Block A Residents", null, "g-1", "group icon");
        assertEquals(groupPhoto, ContactStore.getPhotoPath(context, "g-1"));
        String ownPhoto = download(upload(null, "own photo"), "Ayesha Khan", "u-100", null, "own photo");
        assertEquals(ownPhoto, ContactRepository.getPhotoPath(context, "u-100"));
        assertNotNull(UserSession.getInstance().getPhotoDownloadDate());
        // An unknown media ID makes the listener report a failure, so download returns before
        // content, here null, is ever read.
        assertNull(download("media-unknown", "Bilal Ahmed", "u-101", null, null));
    }

    private ApiResult[] run(String path, String body, final boolean success) throws Exception {
        // A one-element array lets the anonymous callback hand its result back while the local
        // stays effectively final. It also gives waitFor something to poll.
        final ApiResult[] result = new ApiResult[1];
        new RequestTask().execute(new ActionData(server.stub.baseUrl + path, body, new ActionData.Callback() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                // Each branch asserts it is the one the caller expected.
                assertTrue(success);
                result[0] = apiResult;
            }

            @Override
            public void onError(ApiResult apiResult) {
                assertTrue(!success);
                result[0] = apiResult;
            }
        }));
        // Blocks until one of the two callbacks has stored a result.
        TestSupport.waitFor(() -> result[0] != null);
        return result;
    }

    private static String upload(String groupId, String content) throws Exception {
        // The photo bytes travel as Base64 of the UTF-8 text, next to the current session token.
        JSONObject body = new JSONObject().put("authToken", new SessionManager(App.getInstance()).getToken())
                .put("mediaData", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
        // JSONObject.put returns the same object, so the groupID is added only for group photos
        // and the body is otherwise unchanged.
        return TestSupport.post("media/upload", groupId == null ? body : body.put("groupID", groupId)).getString("mediaID");
    }

    /** Downloads as the profile photo screen does; returns the saved file, or null when the listener heard of a failure. */
    private static String download(String mediaId, String name, String userId, String groupId, String content) throws Exception {
        DownloadRequest request = new DownloadRequest();
        // Same folder as the profile photo screen, BASE/PROFILE_PHOTOS under the storage path.
        request.setFolder(AppConstants.Folders.BASE + File.separator + AppConstants.Folders.PROFILE_PHOTOS);
        request.setStoragePath(AppUtils.getStoragePath());
        request.setName(name);
        request.setUserId(userId);
        request.setGroupId(groupId);
        // The profile key is the media ID that upload returned.
        request.setProfileKey(mediaId);
        // Collects events in order: "ready", then the saved path, or null as the marker for a
        // failure.
        final List<String> heard = new ArrayList<>();
        ImageView view = new ImageView(App.getInstance());
        new ImageDownloaderTask(view, new ImageDownloadListener() {
            @Override
            public void onPhotoReady() {
                heard.add("ready");
            }

            @Override
            public void onPhotoUrlReceived(String path) {
                heard.add(path);
            }

            @Override
            public void onDownloadFailed() {
                heard.add(null);
            }
        }).execute(request);
        // Stops at the first failure or once both success events have arrived.
        TestSupport.waitFor(() -> heard.contains(null) || heard.size() == 2);
        if (heard.contains(null)) {
            return null;
        }
        // Index 1 is the path because onPhotoReady must come first, which the next line checks.
        String path = heard.get(1);
        assertEquals("ready", heard.get(0));
        // The file is named after the display name plus ".jpg", e.g. "Block A Residents.jpg" in
        // the folder.
        assertEquals(new File(request.getFolderPath(), name + ".jpg").getPath(), path);
        assertArrayEquals(content.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(Paths.get(path)));
        // The task also tags the ImageView with the saved path.
        assertEquals(path, view.getTag());
        return path;
    }
}
