/*
 * Drives TrackingActivity under Robolectric against the stub server from TestSupport.Server. The
 * tests check route drawing, choosing a route by tapping, location posting while navigating, and
 * picture-in-picture on leaving. setUp grants location permissions and seeds a last known fix.
 * open starts the activity with a MapData extra aimed at the stub's location/update URL, captures
 * the GoogleMap from getMapAsync, and polls until the expected routes and markers exist. The tests
 * then read and drive the map through its polylines, markers and click-listener fields, finding
 * markers by title with marker and comparing positions with assertAt.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.pakguardresident.R;
import com.synomex.broadcastreceiver.RadioReceiver;
import com.synomex.core.MapData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackingActivityTest {

    /**
     * Each test gets a fresh stub: its baseUrl builds the update URL in open, and its data and
     * calls record what the activity posted.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    private LocationManager locationManager;
    /**
     * Kept so a test can move the same activity through userLeaving and destroy after open
     * returns.
     */
    private ActivityController<TrackingActivity> controller;
    /**
     * Null until the getMapAsync callback runs, which is why open polls for it instead of reading
     * it right away.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The passive provider's last fix becomes the route source, so the first test expects the
        // Source marker at 24.86, 67.00; the no-fix test overwrites this with null.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix(24.86, 67.00));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Opens the screen and waits for its map with the given number of routes. */
    private TrackingActivity open(int routes) throws Exception {
        // The MapData coordinates 24.90, 67.08 are where the Destination marker is expected, and
        // the URL sends navigation fixes to the stub.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackingActivity.class)
                .putExtra("mapData", new MapData(7, 24.90, 67.08, server.stub.baseUrl + "location/update"))
                .putExtra("isCustomer", false);
        controller = Robolectric.buildActivity(TrackingActivity.class, intent).setup();
        TrackingActivity activity = controller.get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(googleMap -> map = googleMap);
        // open(3) waits for three polylines plus the Source and Destination markers; open(0) only
        // waits for the map, with nothing drawn on it.
        TestSupport.waitFor(() -> map != null && map.polylines.size() == routes && map.markers.size() == (routes > 0 ? 2 : 0));
        return activity;
    }

    /**
     * Returns the first marker with this title or null; callers dereference the result, so a
     * missing marker fails with a NullPointerException.
     */
    private Marker marker(String title) {
        for (Marker marker : map.markers) {
            if (marker.title.equals(title)) return marker;
        }
        return null;
    }

    private static void assertAt(double latitude, double longitude, LatLng point) {
        assertEquals(latitude, point.latitude, 1e-5);
        assertEquals(longitude, point.longitude, 1e-5);
    }

    @Test
    public void drawsRoutesFromHereToDestinationAndTapsChangeThem() throws Exception {
        TrackingActivity activity = open(3);
        assertAt(24.86, 67.00, marker("Source").getPosition());
        assertAt(24.90, 67.08, marker("Destination").getPosition());
        // The selected first route is solid blue and the second is gray; the third carries a dash
        // pattern while the first has none.
        assertEquals(Color.BLUE, map.polylines.get(0).getColor());
        assertNull(map.polylines.get(0).pattern);
        assertEquals(Color.GRAY, map.polylines.get(1).getColor());
        assertNotNull(map.polylines.get(2).pattern);
        String summary = ((TextView) activity.findViewById(R.id.route_time_and_duration)).getText().toString();
        // Expects text like "12 mins (3.4 km)": whole minutes, one or more spaces, then kilometres
        // with one decimal in parentheses.
        assertTrue(summary, summary.matches("\\d+ mins +\\(\\d+\\.\\d km\\)"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view_steps)).getAdapter().getItemCount());

        Polyline alternative = map.polylines.get(2);
        // Tapping a route makes it solid blue and turns the previously selected one dark gray
        // (#454545) with a pattern.
        map.polylineClickListener.onPolylineClick(alternative);
        assertEquals(Color.BLUE, alternative.getColor());
        assertNull(alternative.pattern);
        assertEquals(Color.parseColor("#454545"), map.polylines.get(0).getColor());
        assertNotNull(map.polylines.get(0).pattern);

        // With routes shown, a tap starts over: every route is removed and the tapped point
        // becomes the source; the next tap sets the destination and brings three fresh routes.
        map.mapClickListener.onMapClick(new LatLng(24.80, 67.02));
        assertTrue(map.polylines.isEmpty());
        map.mapClickListener.onMapClick(new LatLng(24.85, 67.05));
        TestSupport.waitFor(() -> map.polylines.size() == 3 && map.markers.size() == 2);
        assertAt(24.80, 67.02, marker("Source").getPosition());
        assertAt(24.85, 67.05, marker("Destination").getPosition());
        map.polylineClickListener.onPolylineClick(map.polylines.get(1));
        assertEquals(Color.BLUE, map.polylines.get(1).getColor());
        assertEquals(Color.parseColor("#454545"), map.polylines.get(0).getColor());
    }

    @Test
    public void withoutAFixTheMapWaitsForTappedPoints() throws Exception {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        open(0);
        map.mapClickListener.onMapClick(new LatLng(24.80, 67.02));
        map.mapClickListener.onMapClick(new LatLng(24.85, 67.05));
        TestSupport.waitFor(() -> map.polylines.size() == 3 && map.markers.size() == 2);
    }

    @Test
    public void navigationPostsFixesUntilStoppedAndLeavingEntersPictureInPicture() throws Exception {
        // After signing in as this user, the stub's second user entry is where the posted location
        // shows up.
        TestSupport.signIn("u-101", "Guard$Post9");
        TrackingActivity activity = open(3);
        activity.findViewById(R.id.button_start_navigation).performClick();
        // Runs the main-thread work queued by the start click before any fix is simulated.
        ShadowLooper.idleMainLooper();
        shadowOf(locationManager).simulateLocation(fix(24.87, 67.01));
        JSONObject bilal = server.stub.data.getJSONArray("users").getJSONObject(1);
        TestSupport.waitFor(() -> bilal.has("location"));
        assertEquals(24.87, bilal.getJSONObject("location").getDouble("latitude"), 1e-9);
        assertEquals(67.01, bilal.getJSONObject("location").getDouble("longitude"), 1e-9);
        // Two seconds of looper time let the Car marker move to the posted fix; after the sleep,
        // exactly one post to /location/update is expected.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertAt(24.87, 67.01, marker("Car").getPosition());
        Thread.sleep(300);
        assertEquals(1, Collections.frequency(server.stub.calls, "/location/update"));

        activity.findViewById(R.id.button_stop_navigation).performClick();
        // After stopping, this fix must neither reach the stub nor move the Car marker, so both
        // still show 24.87, 67.01.
        shadowOf(locationManager).simulateLocation(fix(24.88, 67.03));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(24.87, bilal.getJSONObject("location").getDouble("latitude"), 1e-9);
        assertAt(24.87, 67.01, marker("Car").getPosition());

        controller.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
        // FLAG_NO_CREATE returns only an existing PendingIntent, so this finds the RadioReceiver
        // broadcast with request code 100 that the activity has created by this point.
        PendingIntent radio = PendingIntent.getBroadcast(activity, 100, new Intent(activity, RadioReceiver.class), PendingIntent.FLAG_NO_CREATE);
        assertEquals(RadioReceiver.class.getName(), shadowOf(radio).getSavedIntent().getComponent().getClassName());
        controller.destroy();
        // Destroying the activity must leave no GPS location requests registered.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
