/*
 * Shows driving routes on a map from the device's position to a destination passed in the
 * launching intent, then follows the device during navigation and posts each fix to a server.
 * onCreate reads the extras and requests the map; onMapReady chooses an origin and calls
 * requestDirections, which chains UrlFetchTask (download) into DirectionsTask (parse with
 * DirectionsParser, draw polylines, fill the steps sheet). onResume and startNavigation build and
 * connect a GoogleApiClient, and its onConnected callback registers LocationUpdateListener with
 * the GPS provider. While navigating is true, each fix moves the camera, animates the marker and
 * starts a LocationPostTask; onDestroy removes the listener and disconnects the client. Two map
 * taps also pick a new origin and destination and route between them.
 */
package com.synomex;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.adapters.StepsAdapter;
import com.synomex.broadcastreceiver.RadioReceiver;
import com.synomex.core.MapData;
import com.synomex.preferences.SessionManager;
import com.synomex.service.AppConfig;
import com.synomex.utils.AppUtils;
import com.synomex.utils.DirectionsParser;
import com.pakguardresident.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the map-ready callback, the location client's connection callbacks and the click
 * handler for the start, stop and steps buttons, all dispatched to the methods below.
 */
public class TrackingActivity extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, View.OnClickListener {
    private static final String TAG = TrackingActivity.class.getSimpleName();

    private LinearLayout stepsLayout, navigationInstructionLayout;
    private TextView routeTimeText, navigationInstructionText;
    private RecyclerView stepsRecyclerView;
    private StepsAdapter stepsAdapter;
    private BottomSheetBehavior bottomSheetBehavior;
    private View bottomSheetView;
    private Button stepsButton, startNavigationButton, stopNavigationButton;

    /**
     * Set by onMapReady from a known location, or by the first of two map taps; requestDirections
     * does nothing while it is null.
     */
    LatLng origin;
    /**
     * Comes from mapData in onMapReady, from the second map tap, or from the fixed point of the
     * move button.
     */
    LatLng destination;

    /**
     * Scratch list that drawRoutes clears and refills for each route; routeSegments keeps a
     * separate copy per route.
     */
    private List<LatLng> routePoints;
    /**
     * Polylines of the latest directions response in drawing order, so a polyline's tag equals its
     * position here.
     */
    private List<Polyline> polylines;
    /**
     * Points of each drawn route keyed by its index, matching the polyline tags.
     */
    private HashMap<Integer, List<LatLng>> routeSegments;
    private GoogleMap googleMap;

    // Variables for GPS Location
    private GoogleApiClient apiClient;
    /**
     * One final instance, so registering it again replaces its earlier request and onDestroy can
     * remove the same object.
     */
    private final LocationUpdateListener locationListener = new LocationUpdateListener();
    /**
     * Built by createLocationRequest and read by checkLocationSettings, which needs it to be
     * non-null.
     */
    private LocationRequest locationRequest;
    private Location currentLocation;
    private Marker currentMarker;

    /**
     * Taken from mapData in readIntentExtras; every LocationPostTask posts to it.
     */
    private String serverUrl;
    /**
     * Both are reloaded from SessionManager in sendLocationUpdate before each post.
     */
    private String authToken = "";
    private String secretKey = "";
    private JSONObject requestBody;
    /**
     * JSON parsed from the "data" extra; onMapReady reads its showTraffic flag.
     */
    private JSONObject extraData;
    /**
     * Decides in onActivityResult whether GPS updates start after the settings dialog; only
     * non-customers start them there.
     */
    private boolean isCustomer;
    private int mapDataId;

    private MapData mapData;

    // stroke pattern for alternative routes
    PatternItem dash = new Dash(60);
    PatternItem gap = new Gap(20);
    List<PatternItem> strokePattern = Arrays.asList(dash, gap);

    private float lastBearing = 0.0f;

    /**
     * 1 means the next map tap sets the origin, 2 means it sets the destination and requests a
     * route.
     */
    private int tapCount = 1;
    /**
     * Index of the route last clicked, read from the polyline's tag.
     */
    private int selectedPolylineIndex = 0;
    private boolean routeDrawn = false;
    private boolean navigating = false;
    private Marker navigationMarker = null;

    /**
     * Defaults that hold when the intent has no extras; if it has extras, readIntentExtras sets
     * isCustomer to false unless the "isCustomer" key is present.
     */
    public TrackingActivity() {
        this.extraData = new JSONObject();
        this.isCustomer = true;
    }

    /**
     * Reads the whole response body and joins its lines without separators, which leaves JSON
     * intact. Any failure inside the try is logged and yields an empty string, because data is
     * assigned only after the full read; DirectionsTask then fails to parse it and draws nothing.
     * The finally block closes the stream and disconnects, and an IOException from close is what
     * the throws clause covers.
     */
    private String downloadString(String url) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL jsonURL = new URL(url);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) jsonURL.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();
            // No charset is given, so the reader decodes with the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();
            String line = "";

            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            // Assigned only after the loop ends, so a failure part way through leaves data empty
            // rather than partial.
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            if (iStream != null) iStream.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return data;
    }

    /**
     * First stage of routing: fetches the directions JSON off the UI thread and hands the text to
     * a new DirectionsTask, so parsing also runs in the background.
     */
    private class UrlFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download, so the source marker appears even if the
            // request fails; showMarker also makes it the current marker.
            showMarker(origin, "Source", R.drawable.marker_source, false);
        }

        @Override
        protected String doInBackground(String... urls) {
            String data = "";
            try {
                // Only the first URL is fetched; requestDirections always passes exactly one.
                data = downloadString(urls[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            DirectionsTask parserTask = new DirectionsTask();
            parserTask.execute(result);
        }

    }

    /**
     * Posts one JSON body to serverUrl and returns the response text, or an empty string on a
     * non-200 status or any exception.
     */
    private class LocationPostTask extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected String doInBackground(JSONObject... params) {
            JSONObject paramObject = params[0];
            String responseString = "";
            try {
                URL url = new URL(serverUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type",
                        "application/json");
                urlConnection.setDoInput(true);
                // Output must be enabled before getOutputStream, otherwise the body cannot be
                // written.
                urlConnection.setDoOutput(true);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                // The body is written in UTF-8 to match the JSON content type.
                writer.write(paramObject.toString());

                writer.flush();
                writer.close();
                outputStream.close();

                // Only a 200 response is read; every other status leaves the result empty.
                if (urlConnection.getResponseCode() == 200) {

                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
                    String line = "";

                    while ((line = br.readLine()) != null) {
                        responseString = responseString + line;
                    }
                    br.close();

                } else {
                    responseString = "";
                }
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A missing field or a failed conversion throws into the catch below, which only
            // prints the trace; nothing else reacts to the reply.
            JSONObject responseObject = AppUtils.toJsonObject(result);
            try {
                // getInt and getString throw when a key is absent, so a reply is logged as handled
                // only if it carries status, data and error.
                int status = responseObject.getInt("status");
                String data = responseObject.getString("data");
                String error = responseObject.getString("error");

                // Status 0 is logged as a successful update and any other value as a failure.
                if (status == 0) {
                    Log.e("LatLong Updated Successfully", "" + status);

                } else {
                    Log.e("Something went Wrong !!", "" + status);

                }
            } catch (Exception e) {

                e.printStackTrace();

            }
        }
    }

    /**
     * Second stage of routing: parses the directions JSON in the background into a list of routes,
     * each a list of point maps with "lat" and "lng" strings, and draws them on the UI thread.
     */
    private class DirectionsTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... directions) {
            try {
                JSONObject jObject = new JSONObject(directions[0]);
                DirectionsParser parser = new DirectionsParser();
                // drawRoutes later reads route 0's duration, distance and steps through
                // DirectionsParser's static getters.
                return parser.parse(jObject);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // null marks any failure, including the empty string from a failed download.
            return null;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // parsing failed, nothing to draw
            if (result == null) {
                return;
            }
            // Draw the route lines
            drawRoutes(result);
        }

        /**
         * Route 0 is drawn solid blue as the main route and every later route grey and dashed.
         * With three routes the tags are 0, 1 and 2 and routeSegments holds keys 0 to 2. Even an
         * empty list still places the destination marker and shows the collapsed steps sheet.
         */
        private void drawRoutes(List<List<HashMap<String, String>>> directionsInfo) {
            // The polylines list holds only this response's routes, so a route's tag is its index
            // in the list.
            routeSegments.clear();
            polylines.clear();

            // Traversing through all the routes
            for (int i = 0; i < directionsInfo.size(); i++) {
                ArrayList<LatLng> points = new ArrayList<>();
                PolylineOptions polylineOptions = new PolylineOptions();

                List<HashMap<String, String>> path = directionsInfo.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Coordinates arrive as decimal strings in the parser's point maps.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);

                }

                polylineOptions.addAll(points);
                polylineOptions.width(10f);

                // The first route returned is the one whose duration, distance and steps are shown
                // below.
                if (i == 0) {
                    polylineOptions.color(Color.BLUE);
                } else {
                    polylineOptions.color(Color.GRAY);
                    polylineOptions.pattern(strokePattern);
                    // All routes share width 10 and z-index 5; only colour and pattern set the
                    // main route apart.
                    polylineOptions.width(10f);
                }

                polylineOptions.zIndex(5f);
                polylineOptions.startCap(new RoundCap());
                polylineOptions.endCap(new RoundCap());


                if (points != null) {

                    Polyline polyline = googleMap.addPolyline(polylineOptions);
                    polyline.setClickable(true);
                    // The index tag is what the polyline click listener reads to find the selected
                    // route.
                    polyline.setTag(i);
                    polylines.add(polyline);
                    // routePoints is cleared and refilled per route, so the stored entry must be a
                    // fresh copy or later routes would overwrite it.
                    routePoints.clear();
                    routePoints.addAll(polylineOptions.getPoints());
                    routeSegments.put(i, new ArrayList<>(routePoints));
                }
            }

            // Only route 0's figures and steps are shown, matching the blue main route; a parser
            // failure here is caught and printed.
            if (directionsInfo.size() > 0) {
                try {
                    // Duration and distance are coloured separately through HTML, with the
                    // distance in bold brackets.
                    routeTimeText.setText(Html.fromHtml("<html><body><font color='#004a2f'>"
                            + DirectionsParser.getDuration(0)
                            + "</font> <font color='#801336'><b> ("
                            + DirectionsParser.getDistance(0) + ")</b></font></body></html"));
                    loadSteps(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Placed after the routes so it is added only once a response has been parsed.
            showMarker(destination, "Destination", R.drawable.marker_destination, false);
            DirectionsParser.routesLoaded = true;
            // Shows the steps card with its pop-up animation, makes the sheet unhideable so it
            // cannot be swiped away, and collapses it.
            setStepsCardVisibility(View.VISIBLE);
            setBottomSheetDraggable(false);
            setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Registers the tap and polyline listeners, applies the traffic setting, then picks the
     * origin: the passive provider's last known fix first, overridden by currentLocation if a fix
     * has already arrived. The destination comes from mapData, and with neither location known
     * requestDirections returns without fetching.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        this.googleMap = googleMap;
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // First tap clears every polyline and marker from the map and records the origin;
                // the second records the destination and requests a route, then the cycle
                // restarts.
                if (tapCount == 1) {
                    TrackingActivity.this.googleMap.clear();
                    origin = latLng;
                    tapCount++;
                } else {
                    destination = latLng;
                    tapCount = 1;
                    requestDirections(origin, destination);
                }
            }
        });

        this.googleMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                System.out.println("POLYLINE COLOR CODE:" + polyline.getColor());
                // The clicked route becomes solid blue and every other route is set grey and
                // dashed in the loop below.
                polyline.setColor(Color.BLUE);
                polyline.setPattern(null);
                if (polyline.getTag() != null) {
                    TrackingActivity.this.selectedPolylineIndex = Integer.parseInt(polyline.getTag().toString());

                    // Tags were set to list positions in drawRoutes, so comparing each index with
                    // the tag finds every unselected route.
                    for (int i = 0; i < polylines.size(); i++) {
                        Integer index = Integer.parseInt(polyline.getTag().toString());
                        if (index != i) {
                            Polyline polylineObject = polylines.get(i);
                            polylineObject.setPattern(strokePattern);
                            polylineObject.setColor(Color.parseColor("#454545"));
                        }
                    }
                }

            }
        });


        // Traffic is shown only when the "data" extra holds showTraffic as true; optBoolean also
        // accepts the string "true".
        if (this.extraData.has("showTraffic") && this.extraData.optBoolean("showTraffic")) {
            this.googleMap.setTrafficEnabled(true);
        } else {
            this.googleMap.setTrafficEnabled(false);
        }


        googleMap.getUiSettings().setZoomControlsEnabled(true);

        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        Location location = null;

        if (locationManager != null) {
            // May be null when no provider has cached a fix.
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        if (location != null) {
            origin = new LatLng(location.getLatitude(), location.getLongitude());
        }

        // A fix already delivered to the listener is newer than the cached one, so it wins.
        if (currentLocation != null) {
            origin = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }

        destination = new LatLng(mapData.getLatitude(), mapData.getLongitude());

        requestDirections(origin, destination);
    }

    /**
     * Builds the directions URL and starts the fetch-then-parse chain; each call adds another
     * source marker and redraws the routes.
     */
    private void requestDirections(LatLng origin, LatLng destination) {
        // With no fix yet there is nothing to route from.
        if (origin == null) {
            return;
        }
        String directionsUrl = buildDirectionsUrl(origin, destination);
        Log.d("DIR URL", directionsUrl);
        UrlFetchTask urlTask = new UrlFetchTask();
        urlTask.execute(directionsUrl);
    }

    /**
     * Builds the query with alternatives=true so the response can hold several routes. For origin
     * (1.5, 2.25) and destination (3.0, 4.0) the query reads
     * "origin=1.5,2.25&destination=3.0,4.0&sensor=false&alternatives=true&key=" plus the
     * map_api_key string resource, appended after AppConfig.directionsUrl and "json?".
     */
    private String buildDirectionsUrl(LatLng origin, LatLng destination) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + destination.latitude + "," + destination.longitude;
        String key = "key=" + getResources().getString(R.string.map_api_key);

        String parameters = str_origin + "&" + str_dest + "&sensor=false&alternatives=true&" + key;

        String output = "json";
        return AppConfig.directionsUrl + output + "?" + parameters;
    }

    /**
     * Registers GPS updates again if the client still reports itself connected.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if (apiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    /**
     * Reached after connect() from onResume, startNavigation or the move button; this is where GPS
     * updates get registered.
     */
    @Override
    public void onConnected(Bundle bundle) {

        Log.e(TAG, "onConnected");
        Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();
        if (apiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    /**
     * Failure is only logged; no update starts until a later connect succeeds.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
    }

    /**
     * Platform LocationListener registered with LocationManager in startLocationUpdates; fixes
     * arrive on the thread that registered it.
     */
    class LocationUpdateListener implements LocationListener {


        @Override
        public void onLocationChanged(Location location) {
            // Stored even when not navigating, so onMapReady and getCurrentLatLng can use the
            // newest fix.
            currentLocation = location;
            Toast.makeText(TrackingActivity.this,
                    "Location updated: " +
                            "Latitude: " + currentLocation.getLatitude() +
                            ", Longitude: " + currentLocation.getLongitude(),
                    Toast.LENGTH_SHORT).show();

            // Only during navigation does a fix pan the camera, animate the current marker and get
            // posted to the server.
            if (navigating) {
                moveCameraToCurrent();
                animateMarker(location, location.getBearing(), currentMarker);
                // A fix with latitude or longitude exactly 0.0 is not posted.
                if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                    sendLocationUpdate(location.getLatitude(), location.getLongitude(), "");
                }
            }

            // The navigation marker is created on the first fix of a navigation and is not moved
            // by later fixes; animateMarker moves currentMarker instead.
            if (navigating && navigationMarker == null) {
                showNavigationMarker(getCurrentLatLng(), "", R.drawable.car, true);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Interval 0 ms, fastest 5 ms, 10 m smallest displacement, high accuracy;
     * checkLocationSettings reads it to decide which settings are required.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(0L);
        locationRequest.setSmallestDisplacement(10f);
        locationRequest.setFastestInterval(5L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Passes if either fine or coarse location is granted. Without both it asks for them with
     * request code 100 and returns, so updates start only on a later connect. With permission,
     * updates are registered only once the client is connected.
     */
    public void startLocationUpdates() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    100);
            return;
        } else {
            if (apiClient != null) {
                if (apiClient.isConnected()) {
                    LocationManager locManager = (LocationManager)
                            getSystemService(Context.LOCATION_SERVICE);
                    // Updates come from the GPS provider at the smallest interval and distance (0
                    // ms, 0 m), not from locationRequest. Each call registers the same listener
                    // again, which replaces its earlier request, so every fix is handled once.
                    locManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            0, 0, locationListener);
                }
            }
        }
    }

    /**
     * Returns null until the first fix arrives; callers check for that.
     */
    public LatLng getCurrentLatLng() {
        if (currentLocation != null) {
            return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
        return null;
    }

    /**
     * A 10:15 ratio, that is 2:3, gives a portrait picture-in-picture window.
     */
    public Rational getPipAspectRatio() {
        return new Rational(10, 15);
    }

    /**
     * Besides answering, starts the settings check when GPS is off, which can show the system
     * dialog before false is returned.
     */
    private boolean isGpsEnabled() {
        LocationManager locManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;

        } else {
            checkLocationSettings();
        }
        return false;
    }

    /**
     * Requires createLocationRequest to have run first. setAlwaysShow asks for the dialog to be
     * shown without a "never" choice. When a resolution is needed, the dialog opens with request
     * code 1 and its result returns through onActivityResult; failures to open it are ignored.
     */
    public void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {

                try {
                    // getResult throws ApiException when the settings do not satisfy the request;
                    // success needs no action here.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location
                    // requests here.
                } catch (ApiException exception) {

                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(TrackingActivity.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                            } catch (ClassCastException e) {
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Toast.makeText(TrackingActivity.this, "Setting change unavailable.", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Gates onResume: on failure it shows the resolvable error dialog or a toast, and no location
     * client is built.
     */
    public boolean checkPlayServices() {
        // Get the Google Play Services APK resource, and check for its existence and
        // that it is up to date.
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (ConnectionResult.SUCCESS == availability) {
            return true;
        } else {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(availability)) {
                GoogleApiAvailability.getInstance().getErrorDialog(
                        this, availability, 0).show();
            } else
                Toast.makeText(this, "Cannot Connect To Play Services",
                        Toast.LENGTH_SHORT).show();

            return false;
        }
    }

    /**
     * Disconnects the previous client before replacing it, so repeated calls from onResume and
     * startNavigation leave one client connected.
     */
    protected synchronized void buildApiClient() {
        // Only the newest client stays connected.
        if (apiClient != null) {
            apiClient.disconnect();
        }
        apiClient = new GoogleApiClient.Builder(TrackingActivity.this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(TrackingActivity.this).build();
    }

    /**
     * Request code 1 is the settings resolution from checkLocationSettings; after it succeeds and
     * GPS is on, only non-customers start updates. A cancelled resolution does nothing, while any
     * other request code runs the settings check again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                if (!isGpsEnabled()) {
                    Toast.makeText(this, "GPS is not enabled.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isCustomer) {
                    startLocationUpdates();
                }

            }
        } else {
            checkLocationSettings();
        }
    }

    /**
     * Reads the credentials on every call, so a session change is picked up by the next post.
     * Coordinates are sent as strings, so latitude 12.5 becomes "12.5" in the body.
     */
    private void sendLocationUpdate(double latitude, double longitude, String location) {
        try {
            SessionManager sessionManager = new SessionManager(App.getInstance().getApplicationContext());
            this.secretKey = sessionManager.getString("authSecretKey");
            this.authToken = sessionManager.getString("authToken");
            this.requestBody = new JSONObject();
            this.requestBody.put("longitude", String.valueOf(longitude));
            this.requestBody.put("latitude", String.valueOf(latitude));
            this.requestBody.put("secretKey", secretKey);
            this.requestBody.put("tokenKey", authToken);
            LocationPostTask locationPostTask = new LocationPostTask();
            locationPostTask.execute(requestBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps in a new adapter with the steps of the given route; the guard means it only acts once
     * initViews has created the first adapter.
     */
    private void loadSteps(int step) {
        if (stepsAdapter != null) {
            stepsAdapter = new StepsAdapter(DirectionsParser.getSteps(step));
            stepsRecyclerView.setAdapter(stepsAdapter);
        }
    }

    /**
     * Must run after setContentView. The sheet is made hideable before it is set hidden, since a
     * hidden state needs a hideable sheet; drawRoutes later turns hiding off.
     */
    private void initViews() {
        routeTimeText = (TextView) findViewById(R.id.route_time_and_duration);
        startNavigationButton = (Button) findViewById(R.id.button_start_navigation);
        stopNavigationButton = (Button) findViewById(R.id.button_stop_navigation);
        stepsButton = (Button) findViewById(R.id.steps_and_more);
        bottomSheetView = findViewById(R.id.bottom_sheet_behavior);
        stepsRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_steps);

        startNavigationButton.setOnClickListener(this);
        stopNavigationButton.setOnClickListener(this);
        stepsButton.setOnClickListener(this);

        stepsAdapter = new StepsAdapter(new JSONArray());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        stepsRecyclerView.setLayoutManager(mLayoutManager);
        stepsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        stepsRecyclerView.setAdapter(stepsAdapter);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        setBottomSheetDraggable(false);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        setBottomSheetDraggable(true);
        setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * mapData falls back to an empty MapData when the extra is missing, isCustomer defaults to
     * false, and invalid "data" JSON leaves extraData as the constructor's empty object.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                if (extras.containsKey("mapData")) {
                    this.mapData = (MapData) extras.getParcelable("mapData");
                } else {
                    this.mapData = new MapData();
                }

                this.isCustomer = (extras.containsKey("isCustomer")) ? extras.getBoolean("isCustomer") : false;
                this.mapDataId = this.mapData.getId();
                this.serverUrl = this.mapData.getServerUrl();

                try {
                    this.extraData = (extras.containsKey("data")) ? new JSONObject(extras.getString("data")) : new JSONObject();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ProgressBar progressBar;
    private CardView stepsCardView;

    /**
     * Binds the navigation views and wires the move button, which routes from the current origin
     * to a fixed destination after rebuilding the location request and client.
     */
    private void initNavigationViews() {
        navigationInstructionText = (TextView) findViewById(R.id.textView_navigation_instruction);
        navigationInstructionLayout = (LinearLayout) findViewById(R.id.linearLayout_navigation_instruction);
        stepsLayout =  (LinearLayout) findViewById(R.id.linearLayout_steps_and_more);
        progressBar =  (ProgressBar) findViewById(R.id.progressBar);
        stepsCardView = (CardView) findViewById(R.id.cardView_bottom_steps_and_more);

        findViewById(R.id.button_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destination = new LatLng(18.53140, 73.84460);

                // The request is rebuilt before the client connects, so onConnected and any
                // settings check see a current request.
                createLocationRequest();
                buildApiClient();
                apiClient.connect();

                requestDirections(origin, destination);
            }
        });

        ((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
   }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_start_navigation:
                startNavigation();
                break;

            case R.id.button_stop_navigation:
                stopNavigation();
                break;

            // Toggles the sheet between expanded and collapsed; any state other than expanded
            // expands it.
            case R.id.steps_and_more:
                int bottomSheetState = bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED;
                setBottomSheetState(bottomSheetState);
                break;
        }
    }

    /**
     * Clears the flag so later fixes stop moving the camera and stop being posted; GPS updates and
     * the client stay active.
     */
    private void stopNavigation() {
        navigating = false;
        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        startNavigationButton.setVisibility(View.VISIBLE);
        stopNavigationButton.setVisibility(View.GONE);
    }

    /**
     * The flag is set first so fixes after the connect are treated as navigation. buildApiClient
     * drops the previous client, and connect leads to onConnected and GPS updates. The car marker
     * is placed at the origin and the camera zooms to it.
     */
    private void startNavigation() {
        navigating = true;
        createLocationRequest();
        buildApiClient();
        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        if (apiClient != null) {
            apiClient.connect();
            this.navigationInstructionLayout.setVisibility(View.VISIBLE);
            showMarker(origin, "Car", R.drawable.car, true);
        }
        stopNavigationButton.setVisibility(View.VISIBLE);
        startNavigationButton.setVisibility(View.GONE);
    }

    /**
     * Extras are read before the map is requested, so mapData is set when onMapReady runs.
     * TedPermission asks for both location permissions, and its empty callbacks leave updates to
     * start on the next connect. The route lists are created here, before any directions response
     * can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);
        readIntentExtras();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        initNavigationViews();
        initViews();
        new TedPermission(TrackingActivity.this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> arrayList) {
                    }
                })
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();



        routePoints = new ArrayList<>();
        polylines = new ArrayList<>();
        routeSegments = new HashMap<>();
    }

    /**
     * Hides the bottom sheet and steps bar while in picture-in-picture and shows them again
     * afterwards.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        setNavigationViewsVisibility(isInPictureInPictureMode ?  View.GONE : View.VISIBLE);
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    private void setNavigationViewsVisibility(int visibility) {
        bottomSheetView.setVisibility(visibility);
        stepsLayout.setVisibility(visibility);
    }

    /**
     * Pans only when the current fix has left the visible region and keeps the zoom; errors from
     * the projection are printed.
     */
    private void moveCameraToCurrent() {
        try {
            if (navigating && getCurrentLatLng() != null) {
                if (!googleMap.getProjection().getVisibleRegion().latLngBounds.contains(getCurrentLatLng())) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(getCurrentLatLng()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only whether the sheet can be hidden.
     */
    private void setBottomSheetDraggable(boolean draggable) {
        bottomSheetBehavior.setHideable(draggable);
    }

    private void setBottomSheetState(int state) {
        bottomSheetBehavior.setState(state);
    }

    private boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * On Android 8.0 and later, leaving the activity through the home button enters
     * picture-in-picture with one action that broadcasts to RadioReceiver.
     */
    @Override
    public void onUserLeaveHint() {
        if (isOreoOrLater()) {
            final List<RemoteAction> remoteActions = new ArrayList<>();
            PendingIntent intent = PendingIntent.getBroadcast(
                    this,
                    100,
                    new Intent(this, RadioReceiver.class),
                    128);

            remoteActions.add(new RemoteAction(
                    Icon.createWithResource(this, android.R.drawable.btn_radio),
                    "Radio",
                    "Radio button description",
                    intent));
            enterPictureInPictureMode(new PictureInPictureParams.Builder()
                    .setAspectRatio(getPipAspectRatio())
                    .setActions(remoteActions)
                    .build());
        }
    }

    /**
     * Each resume builds a fresh client and request and connects it; without Play services nothing
     * is started.
     */
    @Override
    protected void onResume() {
        if (checkPlayServices()) {
            buildApiClient();
            createLocationRequest();
            apiClient.connect();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the location listener and the client that onResume and navigation started.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Moves the marker to the fix over one second at linear speed while turning it the shorter way
     * round. Being static, it uses no activity state, and a null marker does nothing.
     */
    public static void animateMarker(final Location location, final float bearing, final Marker marker) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(location.getLatitude(), location.getLongitude());

            final float startRotation = marker.getRotation();

            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearLatLngInterpolator();

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);

            valueAnimator.setDuration(1000);

            valueAnimator.setInterpolator(new LinearInterpolator());

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    try {

                        // Fraction runs from 0 to 1 over the animation and drives both position
                        // and rotation.
                        float v = animation.getAnimatedFraction();

                        LatLng newPosition = latLngInterpolator.interpolate(
                                v, startPosition, endPosition);

                        marker.setPosition(newPosition);

                        marker.setRotation(interpolateBearing(v, startRotation, location.getBearing()));

                        // This second call sets the shown rotation from the bearing argument,
                        // which callers take from the same fix.
                        marker.setRotation(interpolateBearing(v, startRotation, bearing));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            valueAnimator.start();

        }

    }

    // Rotates along the shorter way from startAngle to endAngle
    private static float interpolateBearing(float fraction, float startAngle, float endAngle) {
        float diff = (endAngle - startAngle + 360) % 360;
        boolean counterclockwise = diff > 180;
        float dir = counterclockwise ? -1 : 1;

        if (dir < 0) {
            diff = diff - 360;
        }

        float interpolated = startAngle + diff * fraction;
        // Adding 360 before the modulo keeps results from a negative diff inside 0 to 360.
        interpolated = (interpolated + 360) % 360;

        return interpolated;
    }

    /**
     * Computes an intermediate point between two positions for the marker animation.
     */
    private interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        /**
         * Latitude moves linearly, while longitude takes the shorter way across the 180th
         * meridian. From 170 to -170 the delta -340 becomes 20, so fraction 0.5 gives 180, which
         * LatLng normalises to -180.
         */
        class LinearLatLngInterpolator implements TrackingActivity.LatLngInterpolator {

            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;

                double lngDelta = b.longitude - a.longitude;

                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }

                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

    /**
     * Scales the drawable to a 45 by 45 pixel icon and adds a marker that becomes currentMarker;
     * earlier markers stay on the map. With cameraMove it jumps to zoom 16.
     */
    private void showMarker(LatLng latLng, String text, int id, boolean cameraMove) {
        Bitmap resized = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(id, getTheme())).getBitmap(), 45, 45, false);

        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .title(text)
                .icon(BitmapDescriptorFactory.fromBitmap(resized));
        currentMarker = googleMap.addMarker(markerOptions);

        if (cameraMove) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }

    /**
     * Same icon handling as showMarker, but removes the previous navigation marker so only one
     * exists at a time.
     */
    private void showNavigationMarker(LatLng latLng, String text, int id, boolean cameraMove) {
        Bitmap resized = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(id, getTheme())).getBitmap(), 45, 45, false);

        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .title(text)
                .icon(BitmapDescriptorFactory.fromBitmap(resized));
        if (navigationMarker != null) {
            navigationMarker.remove();
        }
        navigationMarker = googleMap.addMarker(markerOptions);

        if (cameraMove) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }

    /**
     * Does nothing if the card already has that visibility. When showing, the card is made visible
     * before the pop-up animation; when hiding, it stays visible during the pop-out and is hidden
     * once the animation ends.
     */
    private void setStepsCardVisibility(final int visibility) {
        if (this.stepsCardView.getVisibility() == visibility) {
            return;
        }

        int animationResource = R.anim.anim_popout_to_bottom;

        if (visibility == View.VISIBLE) {
            animationResource = R.anim.anim_popup_from_bottom;
            this.stepsCardView.setVisibility(visibility);
        }

        Animation animation = AnimationUtils.loadAnimation(this, animationResource);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                stepsCardView.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        stepsCardView.startAnimation(animation);
    }
}
