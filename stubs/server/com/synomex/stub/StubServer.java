// Stands in for the app's server (sign-in, sync feed, passwords, groups, media, contacts, messages, location) and the Google Directions API.
package com.synomex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A small HTTP server on 127.0.0.1 that does the app server's work on a store seeded from
 * stubs/server/seed.json: the store is that JSON, changed by the calls. Replies are JSON with a
 * statusCode (0 ok, 1 unknown token, 2 bad request, 3 weak password, 4 wrong credentials); the sync
 * feed is a JSON header line and SQL lines.
 */
public class StubServer {

    public final String baseUrl;
    public final String directionsUrl;
    /** The store: organization, fields, users, groups, messages, integrations, invites. */
    public final JSONObject data;
    /** The path of each request received, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final Map<String, String> sessions = new HashMap<>();   // token -> userId
    private final Map<String, String> secrets = new HashMap<>();    // token -> tracking secret
    private final Map<String, byte[]> media = new HashMap<>();
    private int counter;

    public static StubServer start() throws IOException, JSONException {
        return new StubServer();
    }

    private StubServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        directionsUrl = baseUrl + "directions/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(path);
        try {
            if (path.equals("/directions/json")) {
                send(exchange, 200, "application/json", directions(query(exchange)).toString());
            } else if (path.equals("/media/download")) {
                // A link (?mediaID=) serves anyone; the app's download sends its token and the id as headers.
                String link = query(exchange).get("mediaID");
                byte[] bytes = link != null ? media.get(link)
                        : sessions.containsKey(exchange.getRequestHeaders().getFirst("token"))
                        ? media.get(exchange.getRequestHeaders().getFirst("mediaID")) : null;
                send(exchange, bytes == null ? 404 : 200, "image/jpeg", bytes == null ? new byte[0] : bytes);
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                Object reply = answer(path, body, body.optString("authToken", exchange.getRequestHeaders().getFirst("token")));
                if (reply == null || reply instanceof Integer) {
                    send(exchange, reply == null ? 404 : (Integer) reply, "text/plain", "");
                } else {
                    send(exchange, 200, reply instanceof String ? "text/plain" : "application/json", reply.toString());
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private Object answer(String path, JSONObject body, String token) throws JSONException {
        if (path.equals("/user/signin")) {
            return signIn(body.optString("userId"), body.optString("password"));
        }
        if (path.equals("/location/update")) {
            return location(body);
        }
        JSONObject user = user(sessions.get(token));
        if (user == null) {
            // A feed has no status field, so an unknown token gets no feed.
            return path.equals("/sync") ? (Object) 401 : status(1, "Unknown session token.");
        }
        switch (path) {
            case "/sync":
                return feed(user, body.optString("groupID", null));
            case "/user/changePassword":
                return setPassword(user, body.optString("newPassword"), false);
            case "/user/firstLoginPassword":
                return setPassword(user, body.optString("newPassword"), true);
            case "/user/ping":
                return status(0, null);
            case "/user/block":
                return mark(user, "blocked", body.optString("userID"), body.optBoolean("block"));
            case "/contact/action":
                return body.optInt("action", -1) != 0 ? status(2, "Unknown contact action.")
                        : mark(user, "favorites", body.optString("contactID"), body.optInt("status") == 1);
            case "/group/create":
                return createGroup(user, body);
            case "/media/upload":
                return upload(user, body);
            case "/message/send":
                return sendMessages(user, body.getJSONArray("messages"));
            case "/user/invite":
                JSONArray invites = data.has("invites") ? data.getJSONArray("invites") : new JSONArray();
                data.put("invites", invites.put(body.getString("email")));
                return status(0, null);
            default:
                return null;
        }
    }

    private JSONObject signIn(String login, String password) throws JSONException {
        for (JSONObject user : list("users")) {
            if ((login.equals(user.getString("userId")) || login.equalsIgnoreCase(user.getString("email")))
                    && password.equals(user.getString("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user.getString("userId"));
                secrets.put(token, UUID.randomUUID().toString());
                JSONObject org = data.getJSONObject("organization");
                return status(0, null).put("user", profile(user).put("authToken", token)
                        .put("authSecretKey", secrets.get(token))
                        .put("passwordChangeRequired", user.optBoolean("mustChangePassword"))
                        .put("intID", org.getString("chatIntegrationId")));
            }
        }
        return status(4, "Wrong user ID or password.");
    }

    private JSONObject setPassword(JSONObject user, String password, boolean firstLogin) throws JSONException {
        if (password.length() < 8 || !password.matches(".*[A-Za-z].*") || !password.matches(".*\\d.*")) {
            return status(3, "The password must have at least 8 characters, with letters and digits.");
        }
        user.put("password", password);
        if (firstLogin) {
            user.put("mustChangePassword", false);
        }
        return status(0, null);
    }

    /** Adds id to, or removes it from, the user's list (favorites or blocked). */
    private JSONObject mark(JSONObject user, String listName, String id, boolean on) throws JSONException {
        if (user(id) == null) {
            return status(2, "Unknown user.");
        }
        List<String> ids = strings(user.optJSONArray(listName));
        ids.remove(id);
        if (on) {
            ids.add(id);
        }
        user.put(listName, new JSONArray(ids));
        return status(0, null);
    }

    private JSONObject createGroup(JSONObject user, JSONObject body) throws JSONException {
        if (body.optString("groupName").trim().isEmpty()) {
            return status(2, "A group needs a name.");
        }
        JSONArray members = new JSONArray().put(user.getString("userId"));
        JSONArray requested = body.optJSONArray("members");
        for (int i = 0; requested != null && i < requested.length(); i++) {
            String phone = requested.getJSONObject(i).optString("phoneNumber");
            for (JSONObject other : list("users")) {
                if (phone.equals(other.getString("phone")) && other != user) {
                    members.put(other.getString("userId"));
                }
            }
        }
        String groupId = "group-" + (++counter);
        data.getJSONArray("groups").put(new JSONObject().put("groupId", groupId).put("name", body.getString("groupName"))
                .put("adminUserId", user.getString("userId")).put("isPublic", false)
                .put("isBroadcast", body.optBoolean("isBroadcast")).put("members", members));
        return status(0, null).put("groupID", groupId);
    }

    /** Keeps the photo bytes under a new media id, as the user's photo or the group's icon, or as a message's picture. */
    private JSONObject upload(JSONObject user, JSONObject body) throws JSONException {
        JSONObject owner = user;
        if (body.has("groupID")) {
            owner = group(body.getString("groupID"));
            if (owner == null || !strings(owner.getJSONArray("members")).contains(user.getString("userId"))) {
                return status(2, "Unknown group.");
            }
        }
        String mediaId = "media-" + (++counter);
        media.put(mediaId, Base64.getDecoder().decode(body.getString("mediaData")));
        if (body.optBoolean("attachment")) {
            return status(0, null).put("mediaID", mediaId);
        }
        String date = body.optString("imageUpdateDate", utc(System.currentTimeMillis()));
        owner.put("profileKey", mediaId).put("imageUpdateDate", date);
        return status(0, null).put("mediaID", mediaId).put("imageUpdateDate", date);
    }

    private JSONObject sendMessages(JSONObject user, JSONArray messages) throws JSONException {
        JSONArray stored = data.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            String target = message.getString("target");
            if (user(target) == null && group(target) == null) {
                return status(2, "Unknown target " + target + ".");
            }
            stored.put(new JSONObject().put("messageId", message.getString("messageId"))
                    .put("sender", user.getString("userId")).put("target", target)
                    .put("chatType", group(target) != null ? 2 : 1).put("type", message.optInt("type", 1))
                    .put("content", message.optString("content")).put("time", System.currentTimeMillis())
                    .put("jsonData", message.optJSONObject("jsonData")));
        }
        return status(0, null).put("count", messages.length());
    }

    /** TrackingActivity's live location post; its reply is {status, data, error}. */
    private JSONObject location(JSONObject body) throws JSONException {
        String token = body.optString("tokenKey");
        JSONObject user = user(sessions.get(token));
        if (user == null || !body.optString("secretKey").equals(secrets.get(token))) {
            return new JSONObject().put("status", 1).put("data", "").put("error", "Invalid tracking keys.");
        }
        user.put("location", new JSONObject().put("latitude", Double.parseDouble(body.getString("latitude")))
                .put("longitude", Double.parseDouble(body.getString("longitude"))).put("time", System.currentTimeMillis()));
        return new JSONObject().put("status", 0).put("data", "Location of " + user.getString("userId") + " saved.").put("error", "");
    }

    /** The "user" object of the sign-in reply and the sync header. */
    private JSONObject profile(JSONObject user) throws JSONException {
        return new JSONObject().put("userId", user.getString("userId"))
                .put("orgId", data.getJSONObject("organization").getString("orgId"))
                .put("name", user.getString("name")).put("email", user.getString("email"))
                .put("isGuest", user.optBoolean("isGuest")).put("isLimited", user.optBoolean("isLimited"))
                .put("canInvite", user.optBoolean("canInvite", true));
    }

    // ---- the sync feed: a JSON header line, then SQL lines for SynomexContentProvider.writeDataToDatabase

    private String feed(JSONObject user, String groupId) throws JSONException {
        String me = user.getString("userId");
        JSONObject org = data.getJSONObject("organization");
        String orgId = org.getString("orgId");
        JSONArray integrations = new JSONArray();
        for (JSONObject integration : list("integrations")) {
            integrations.put(new JSONObject(integration.toString()).put("apiURL", baseUrl + integration.getString("apiURL")));
        }
        JSONObject header = new JSONObject().put("A", utc(System.currentTimeMillis())).put("B", "sst-" + (++counter))
                .put("user", profile(user))
                .put("organization", new JSONObject().put("orgId", orgId).put("name", org.getString("name")))
                .put("integrations", integrations).put("config", org.getJSONObject("config"))
                .put("settings", org.getJSONObject("settings"));
        StringBuilder out = new StringBuilder(header.toString()).append('\n');
        List<String> userIds = new ArrayList<>();
        for (JSONObject group : list("groups")) {
            List<String> members = strings(group.getJSONArray("members"));
            if (groupId != null ? !groupId.equals(group.getString("groupId")) : !members.contains(me) && !group.optBoolean("isPublic")) {
                continue;
            }
            out.append(insert("Groups", row("groupId", group.getString("groupId"), "orgID", orgId,
                    "adminUserId", group.getString("adminUserId"), "createdBy", group.getString("adminUserId"),
                    "groupName", group.getString("name"), "isPublic", String.valueOf(group.optBoolean("isPublic")),
                    "isBroadcast", group.optBoolean("isBroadcast") ? 1 : 0, "groupProfileKey", group.optString("profileKey", null),
                    "photoUpdateDate", group.optString("imageUpdateDate", null))));
            for (String member : members) {
                out.append(insert("GroupMember", row("groupRefId", group.getString("groupId"), "memberId", member)));
                userIds.add(member);
            }
        }
        for (JSONObject other : list("users")) {
            if (groupId != null && !userIds.contains(other.getString("userId"))) {
                continue;
            }
            String id = other.getString("userId");
            out.append(insert("User", row("userId", id, "orgID", orgId, "name", other.getString("name"),
                    "roleId", other.getInt("roleId"), "deletedDate", 0, "phoneNumber", other.getString("phone"),
                    "emailAddress", other.getString("email"), "status", other.optString("status"),
                    "profileKey", other.optString("profileKey", null), "photoUpdateDate", other.optString("imageUpdateDate", null),
                    "isBlocked", String.valueOf(strings(user.optJSONArray("blocked")).contains(id)),
                    "isFavorite", String.valueOf(strings(user.optJSONArray("favorites")).contains(id)))));
            JSONObject values = groupId == null ? other.optJSONObject("fields") : null;
            for (String tagId : values == null ? new ArrayList<String>() : strings(values.names())) {
                out.append(insert("UserFieldTag", row("userID", id, "tagId", tagId, "isAdded", 1, "value", values.getString(tagId))));
            }
        }
        if (groupId == null) {
            for (JSONObject field : list("fields")) {
                out.append(insert("OrgFieldTag", row("tagId", field.getString("tagId"), "name", field.getString("name"),
                        "organizationId", orgId, "fieldType", field.getInt("type"), "type", field.getInt("type"),
                        "isAppliedToAll", 1)));
            }
            for (JSONObject integration : list("integrations")) {
                JSONArray commands = integration.getJSONArray("commands");
                for (int k = 0; k < commands.length(); k++) {
                    out.append(insert("IntegrationCommand", row("integrationId", integration.getString("integrationID"),
                            "commandId", commands.getJSONObject(k).getString("commandId"),
                            "title", commands.getJSONObject(k).getString("title"), "sortOrder", k)));
                }
            }
            appendMessages(out, me, orgId);
        }
        return out.toString();
    }

    /** The user's conversations: each message, its text, and the latest message per partner. */
    private void appendMessages(StringBuilder out, String me, String orgId) throws JSONException {
        Map<String, Object[]> recent = new LinkedHashMap<>();
        JSONArray messages = data.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            String sender = message.getString("sender");
            String target = message.getString("target");
            JSONObject group = group(target);
            if (group == null ? !me.equals(sender) && !me.equals(target)
                    : !strings(group.getJSONArray("members")).contains(me)) {
                continue;
            }
            int rowId = i + 1;
            long time = message.getLong("time");
            int chatType = message.getInt("chatType");
            out.append("INSERT OR REPLACE INTO ChatMessage VALUES(").append(values(rowId, orgId, sender, target,
                    message.getString("messageId"), message.getInt("type"), 0, time, time, 0, 0, time, 0, time,
                    0, System.currentTimeMillis(), 1, 1, 0, mentions(message.getString("content")), null, 0, 0, null, message.optString("integrationId", null),
                    message.optString("jsonData", null), 0, 0, null, 0)).append(");\n");
            out.append(insert("ChatMessageText", row("chatMessageRowId", rowId, "message_content", message.getString("content"))));
            recent.put(group != null || me.equals(sender) ? target : sender, new Object[]{rowId, chatType});
        }
        for (Map.Entry<String, Object[]> entry : recent.entrySet()) {
            out.append(insert("RecentChatMessage", row("userId", entry.getKey(), "messageId", entry.getValue()[0],
                    "chatType", entry.getValue()[1], "unreadCount", 0, "organizationId", orgId)));
        }
    }

    /** The ids of the users whose name follows an "@" in the content, comma-separated; null when none. */
    private String mentions(String content) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (JSONObject user : list("users")) {
            if (content.contains("@" + user.getString("name"))) {
                ids.add(user.getString("userId"));
            }
        }
        return ids.isEmpty() ? null : String.join(",", ids);
    }

    private static Object[] row(Object... namesAndValues) {
        return namesAndValues;
    }

    private static String insert(String table, Object[] row) {
        StringBuilder names = new StringBuilder();
        Object[] values = new Object[row.length / 2];
        for (int i = 0; i < row.length; i += 2) {
            names.append(i == 0 ? "" : ",").append(row[i]);
            values[i / 2] = row[i + 1];
        }
        return "INSERT OR REPLACE INTO " + table + "(" + names + ") VALUES(" + values(values) + ");\n";
    }

    private static String values(Object... values) {
        StringBuilder out = new StringBuilder();
        for (Object value : values) {
            out.append(out.length() == 0 ? "" : ",");
            if (value == null) {
                out.append("NULL");
            } else if (value instanceof Number) {
                out.append(value);
            } else {
                out.append('\'').append(value.toString().replace("'", "''")).append('\'');
            }
        }
        return out.toString();
    }

    // ---- Directions: a straight route and two bent alternatives between origin and destination

    private JSONObject directions(Map<String, String> query) throws JSONException {
        JSONObject reply = new JSONObject().put("routes", new JSONArray());
        // Only the origin, destination and alternatives parameters are read, each origin or
        // destination as a "lat,lng" pair; the real Directions API also takes addresses and place
        // IDs, honours waypoints and a travel mode, and refuses requests without a key, while any
        // key sent here is ignored.
        String[] from = query.getOrDefault("origin", "").split(",");
        String[] to = query.getOrDefault("destination", "").split(",");
        // A value without exactly one comma, such as "Munich", gets INVALID_REQUEST here, where
        // the real API would geocode it as an address; a pair whose parts are not numbers makes
        // parseDouble throw, so handle answers 500 in plain text instead of a JSON status.
        if (from.length != 2 || to.length != 2) {
            return reply.put("status", "INVALID_REQUEST");
        }
        double[] a = {Double.parseDouble(from[0]), Double.parseDouble(from[1])};
        double[] b = {Double.parseDouble(to[0]), Double.parseDouble(to[1])};
        // With alternatives=true there are always exactly three routes, straight and then bent to
        // either side, and otherwise exactly one; the real API returns as many road routes as it
        // finds, sometimes none with ZERO_RESULTS, which never comes from here.
        double[] bends = "true".equals(query.get("alternatives")) ? new double[]{0, 0.25, -0.25} : new double[]{0};
        for (double bend : bends) {
            // The bend moves the route's midpoint sideways by a share of the straight distance.
            double[] mid = {(a[0] + b[0]) / 2 - bend * (b[1] - a[1]), (a[1] + b[1]) / 2 + bend * (b[0] - a[0])};
            double[][] corners = bend == 0 ? new double[][]{a, b} : new double[][]{a, mid, b};
            reply.getJSONArray("routes").put(route(corners));
        }
        return reply.put("status", "OK");
    }

    private JSONObject route(double[][] corners) throws JSONException {
        JSONArray steps = new JSONArray();
        List<double[]> line = new ArrayList<>();
        double meters = 0;
        for (int i = 1; i < corners.length; i++) {
            List<double[]> points = new ArrayList<>();
            for (int k = 0; k <= 10; k++) {
                points.add(new double[]{corners[i - 1][0] + (corners[i][0] - corners[i - 1][0]) * k / 10,
                        corners[i - 1][1] + (corners[i][1] - corners[i - 1][1]) * k / 10});
            }
            line.addAll(i == 1 ? points : points.subList(1, points.size()));
            double length = distance(corners[i - 1], corners[i]);
            meters += length;
            // Each straight segment is one step whose text is only "Head <b>northeast</b>" or the
            // like, with no road name and no travel_mode as real steps carry.
            steps.put(leg(corners[i - 1], corners[i], length)
                    .put("html_instructions", "Head <b>" + heading(corners[i - 1], corners[i]) + "</b>")
                    .put("polyline", new JSONObject().put("points", encode(points))));
        }
        return new JSONObject().put("summary", corners.length == 2 ? "Direct"
                : String.format(Locale.US, "Via %.4f, %.4f", corners[1][0], corners[1][1]))
                .put("legs", new JSONArray().put(leg(corners[0], corners[corners.length - 1], meters).put("steps", steps)))
                .put("overview_polyline", new JSONObject().put("points", encode(line)));
    }

    /** Distance, duration (at 30 km/h) and ends of a leg or step. */
    private static JSONObject leg(double[] from, double[] to, double meters) throws JSONException {
        // Speed is fixed at 30 km/h, 30 / 3.6 ≈ 8.33 m/s, where the real API times the actual
        // roads: a 1 km leg gives 120 s, shown as "2 mins".
        long seconds = Math.round(meters / (30 / 3.6));
        // Duration text is always whole minutes followed by "mins", at least 1: a 250 m step takes
        // 30 s, and 0.5 rounds up to "1 mins", while 90 minutes stay "90 mins", where the real API
        // writes "1 min" and "1 hour 30 mins"; a leg here also lacks the start_address and
        // end_address of a real leg.
        return new JSONObject()
                .put("distance", new JSONObject().put("value", Math.round(meters))
                        .put("text", meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000)))
                .put("duration", new JSONObject().put("value", seconds).put("text", Math.max(1, Math.round(seconds / 60.0)) + " mins"))
                .put("start_location", point(from)).put("end_location", point(to));
    }

    private static JSONObject point(double[] p) {
        try {
            return new JSONObject().put("lat", p[0]).put("lng", p[1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static double distance(double[] p, double[] q) {
        double dLat = Math.toRadians(q[0] - p[0]);
        double dLng = Math.toRadians(q[1] - p[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String heading(double[] p, double[] q) {
        double degrees = Math.toDegrees(Math.atan2((q[1] - p[1]) * Math.cos(Math.toRadians(p[0])), q[0] - p[0]));
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        return names[(int) Math.round((degrees + 360) % 360 / 45) % 8];
    }

    /** Google's encoded polyline format. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    // ---- helpers

    private JSONObject user(String userId) throws JSONException {
        return find("users", "userId", userId);
    }

    private JSONObject group(String groupId) throws JSONException {
        return find("groups", "groupId", groupId);
    }

    private JSONObject find(String listName, String key, String value) throws JSONException {
        for (JSONObject item : list(listName)) {
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.getString(i));
        }
        return items;
    }

    private static JSONObject status(int code, String error) throws JSONException {
        return new JSONObject().put("statusCode", code).put("error", error);
    }

    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
