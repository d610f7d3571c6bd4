/*
 * Tests the map picker. It is started for a result with a MapData, shows a marker at that place,
 * moves the marker to where the map is tapped and returns the new place with the original id. The
 * markers, camera target and click listener are read as fields of the GoogleMap the fragment hands
 * out.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.SupportMapFragment;
import com.pakguardresident.R;
import com.synomex.core.MapData;
import com.synomex.fragments.MapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NewMapActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server("u-100", "Resident#2024");

    @Test
    public void showsThePlaceAndReturnsTheTappedOneToTheCaller() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The last MapData argument is a URL on the stub server.
        NewMapActivity.start(caller, new MapData(3, 24.86, 67.01, server.stub.baseUrl + "location/update"));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // NewMapActivity.start uses request code 2300.
        assertEquals(2300, started.requestCode);

        // After a recreate, as on rotation, the activity holds exactly one fragment, so the map
        // fragment is not added a second time.
        assertEquals(1, Screens.rotated(NewMapActivity.class, started.intent).getSupportFragmentManager().getFragments().size());
        NewMapActivity activity = Robolectric.buildActivity(NewMapActivity.class, started.intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.containerFragment);
        assertTrue(fragment instanceof MapFragment);
        // A one-element array lets the callback lambda store the map, since a lambda cannot assign
        // a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map arrives asynchronously, so the test waits for both the map and its single
        // marker.
        TestSupport.waitFor(() -> map[0] != null && map[0].markers.size() == 1);
        assertEquals(24.86, map[0].markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(67.01, map[0].cameraTarget.longitude, 1e-9);
        // A tap moves the marker: there is still one marker, now at the tapped point.
        map[0].mapClickListener.onMapClick(new LatLng(24.9, 67.1));
        assertEquals(24.9, map[0].markers.get(0).getPosition().latitude, 1e-9);

        activity.findViewById(R.id.button_map_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MapData place = shadowOf(activity).getResultIntent().getParcelableExtra("mapData");
        // The id given at start comes back unchanged, while the latitude and longitude are the
        // tapped ones.
        assertEquals(3, place.getId());
        assertEquals(24.9, place.getLatitude(), 1e-9);
        assertEquals(67.1, place.getLongitude(), 1e-9);
    }
}
