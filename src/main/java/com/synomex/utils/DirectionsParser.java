/*
 * Turns a Directions JSON response into point lists, one per route, by decoding and joining the
 * encoded polylines of the first leg's steps. Each route's duration and distance text and its raw
 * steps go into static lists indexed like the returned list. The getters take the same route
 * index, and any later parse replaces this data for every caller.
 */
package com.synomex.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions response. parse gives each route as its points ("lat", "lng") and
 * keeps the route's duration, distance and steps for the static getters. Routes are asked for
 * without waypoints, so each has one leg.
 */
public class DirectionsParser {

    public static boolean routesLoaded;

    private static final List<String> durations = new ArrayList<>();
    private static final List<String> distances = new ArrayList<>();
    private static final List<JSONArray> steps = new ArrayList<>();

    public List<List<HashMap<String, String>>> parse(JSONObject response) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        // Cleared first so the static lists line up with this response's route indexes.
        durations.clear();
        distances.clear();
        steps.clear();
        JSONArray jsonRoutes = response.getJSONArray("routes");
        for (int i = 0; i < jsonRoutes.length(); i++) {
            JSONObject leg = jsonRoutes.getJSONObject(i).getJSONArray("legs").getJSONObject(0);
            JSONArray legSteps = leg.getJSONArray("steps");
            List<HashMap<String, String>> points = new ArrayList<>();
            for (int j = 0; j < legSteps.length(); j++) {
                decodePolyline(legSteps.getJSONObject(j).getJSONObject("polyline").getString("points"), points);
            }
            routes.add(points);
            durations.add(leg.getJSONObject("duration").getString("text"));
            distances.add(leg.getJSONObject("distance").getString("text"));
            steps.add(legSteps);
        }
        return routes;
    }

    /**
     * An index past the last parsed route throws IndexOutOfBoundsException, as List.get does.
     */
    public static String getDuration(int route) {
        return durations.get(route);
    }

    public static String getDistance(int route) {
        return distances.get(route);
    }

    public static JSONArray getSteps(int route) {
        return steps.get(route);
    }

    /** Adds the points of an encoded polyline (Google's format: 1e-5 degree deltas). */
    private static void decodePolyline(String encoded, List<HashMap<String, String>> points) {
        // lat and lng are running sums over the whole string, because each point is stored as a
        // delta from the one before.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character minus 63 gives six bits: the low five are value bits, added
                    // five at a time from the least significant end, and 0x20 means another
                    // character follows.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Undoes the sign folding: an odd result of 5 gives ~2 = -3, and an even result of
                // 4 gives 2.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += delta[0];
            lng += delta[1];
            HashMap<String, String> point = new HashMap<>();
            // Degrees are the running sum divided by 1e5, so 3850000 becomes "38.5".
            point.put("lat", Double.toString(lat / 1e5));
            point.put("lng", Double.toString(lng / 1e5));
            points.add(point);
        }
    }
}
