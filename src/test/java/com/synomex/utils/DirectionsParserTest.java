/*
 * Tests DirectionsParser.parse on a hand-built directions response of two routes. Each route
 * yields a list of lat/lng maps decoded from its step polylines. The static getters then return
 * each route's duration, distance text and steps by index, so they read what parse stored and must
 * be called after it.
 */
package com.synomex.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionsParserTest {

    /**
     * Builds one leg with one step per encoded polyline. The duration and distance values are
     * fixed at 1, since only their text is asserted.
     */
    private static JSONObject route(String duration, String distance, String... polylines) throws Exception {
        JSONArray steps = new JSONArray();
        for (String points : polylines) {
            steps.put(new JSONObject().put("polyline", new JSONObject().put("points", points)));
        }
        return new JSONObject().put("legs", new JSONArray().put(new JSONObject().put("steps", steps)
                .put("duration", new JSONObject().put("text", duration).put("value", 1))
                .put("distance", new JSONObject().put("text", distance).put("value", 1))));
    }

    /**
     * Formats a point as "lat,lng" for compact comparison.
     */
    private static String point(HashMap<String, String> point) {
        return point.get("lat") + "," + point.get("lng");
    }

    @Test
    public void twoRoutesGiveTheirPointsDurationDistanceAndSteps() throws Exception {
        JSONObject response = new JSONObject().put("status", "OK").put("routes", new JSONArray()
                .put(route("9 mins", "3.1 km", "o~qlEkdz|L_b@kk@", "oaslEwp{|Lo}@g^"))
                .put(route("2 days", "1,240 km", "_p~iF~ps|U_ulLnnqC_mqNvxq`@")));

        List<List<HashMap<String, String>>> routes = new DirectionsParser().parse(response);

        assertEquals(2, routes.size());
        List<HashMap<String, String>> first = routes.get(0), second = routes.get(1);
        // The first route joins the points of its two step polylines, checked at the start, the
        // second point and the end.
        assertEquals("33.6844,73.0479", point(first.get(0)));
        assertEquals("33.69,73.055", point(first.get(1)));
        assertEquals("33.7,73.06", point(first.get(first.size() - 1)));
        // The second route has one polyline that decodes to three points, checked first and last.
        assertEquals(3, second.size());
        assertEquals("38.5,-120.2", point(second.get(0)));
        assertEquals("43.252,-126.453", point(second.get(2)));
        assertEquals("9 mins", DirectionsParser.getDuration(0));
        assertEquals("1,240 km", DirectionsParser.getDistance(1));
        assertEquals("2 days", DirectionsParser.getDuration(1));
        // getSteps has one entry per polyline given to route: 2 for the first route, 1 for the
        // second.
        assertEquals(2, DirectionsParser.getSteps(0).length());
        assertEquals(1, DirectionsParser.getSteps(1).length());
    }
}
