/*
 * Stand-in for the two backend servers the networking code (com.example.networking.UserClient)
 * talks to and which cannot be reached here: the consumer API (login with a partner token, token
 * refresh / ride data, push token registration, "is a vehicle station near me") and the fleet API
 * (stations serving given transit stops). This is a stand-in, not the real service: one local
 * MockWebServer serves both sets of paths under /api/v1/. Tokens are issued and checked from the
 * server's own state; station answers are computed from stations.json (a class path resource).
 */
package com.example.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class ApiStandInServer {

    private static final String PREFIX = "/api/v1/";
    private static final double EARTH_RADIUS_KM = 6371.0;

    private record Stop(double lat, double lon) {}

    private record Station(String name, String address, double lat, double lon, int units,
                           List<String> stopIds) {}

    /** One login session: an access token and the refresh token issued with it. */
    private record Session(String user, String access, String refresh) {}

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final MockWebServer server = new MockWebServer();

    private final double radiusKm;
    private final Map<String, Stop> stops;
    private final List<Station> stations;

    // Token state; guarded by "this".
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Set<String> expired = new HashSet<>();
    private final Map<String, String> pushTokens = new HashMap<>();

    private ApiStandInServer() {
        JsonObject data = loadData();
        radiusKm = data.get("radius_km").getAsDouble();
        Map<String, Stop> stopMap = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("stops")) {
            JsonObject o = e.getAsJsonObject();
            stopMap.put(o.get("stop_id").getAsString(),
                    new Stop(o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()));
        }
        List<Station> stationList = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject o = e.getAsJsonObject();
            List<String> ids = new ArrayList<>();
            for (JsonElement id : o.getAsJsonArray("stop_ids")) {
                if (!stopMap.containsKey(id.getAsString())) {
                    throw new IllegalStateException("stations.json: unknown stop id " + id);
                }
                ids.add(id.getAsString());
            }
            stationList.add(new Station(o.get("name").getAsString(), o.get("address").getAsString(),
                    o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble(),
                    o.get("available_units").getAsInt(), List.copyOf(ids)));
        }
        stops = Map.copyOf(stopMap);
        stations = List.copyOf(stationList);
    }

    /** Starts a new server on 127.0.0.1 on a free port. */
    public static ApiStandInServer start() {
        ApiStandInServer s = new ApiStandInServer();
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.handle(request);
            }
        });
        try {
            s.server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    /** Base URL for both the consumer and the fleet client, ending in "/api/v1/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + PREFIX;
    }

    /** The push token last registered for the user, or null. */
    public synchronized String pushTokenOf(String user) {
        return pushTokens.get(user);
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- routing ----

    private MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String method = request.getMethod();
        if (url == null || method == null || !url.encodedPath().startsWith(PREFIX)) {
            return error(404, "Not found.");
        }
        String path = url.encodedPath().substring(PREFIX.length());
        if (method.equals("POST")) {
            switch (path) {
                case "accounts/users/chalo-login/": return login(request);
                case "accounts/token/refresh/": return refresh(request);
                case "accounts/users/update-token/": return updatePushToken(request);
                default: break;
            }
        } else if (method.equals("GET")) {
            switch (path) {
                case "chalo/init/": return init(url);
                case "chalo/station-mapping/": return stationMapping(url);
                default: break;
            }
        }
        return error(404, "Not found.");
    }

    // ---- accounts ----

    private MockResponse login(RecordedRequest request) {
        JsonObject body = jsonBody(request);
        if (body == null) return error(400, "JSON object body expected.");
        String partnerToken = string(body, "chalo_token");
        if (partnerToken == null || partnerToken.isBlank()) {
            return error(401, "Partner token missing or invalid.");
        }
        Session session;
        synchronized (this) {
            session = newSession(partnerToken);
        }
        JsonObject out = new JsonObject();
        out.addProperty("access_token", session.access());
        out.addProperty("refresh_token", session.refresh());
        return json(200, out);
    }

    private MockResponse refresh(RecordedRequest request) {
        JsonObject body = jsonBody(request);
        if (body == null) return error(400, "JSON object body expected.");
        String token = string(body, "refresh");
        JsonObject out = new JsonObject();
        synchronized (this) {
            Session old = token == null ? null : byRefresh.get(token);
            if (old != null) {
                retire(old);
                Session fresh = newSession(old.user());
                out.addProperty("access", fresh.access());
                out.addProperty("refresh", fresh.refresh());
                return json(200, out);
            }
            if (token != null && byAccess.containsKey(token)) {
                return json(200, out); // ride data fetch with a valid access token
            }
            if (token != null && expired.contains(token)) {
                return error(401, "Token is expired.");
            }
        }
        return error(403, "Token is invalid.");
    }

    private MockResponse updatePushToken(RecordedRequest request) {
        JsonObject body = jsonBody(request);
        if (body == null) return error(400, "JSON object body expected.");
        String auth = request.getHeader("Authorization");
        if (auth == null) auth = string(body, "Authorization");
        String access = bearer(auth);
        String push = string(body, "token");
        synchronized (this) {
            Session session = access == null ? null : byAccess.get(access);
            if (session == null) {
                return error(401, "Authentication credentials were not provided or are invalid.");
            }
            if (push == null || push.isBlank()) return error(400, "token is required.");
            pushTokens.put(session.user(), push);
        }
        return json(200, new JsonObject());
    }

    private Session newSession(String user) {
        Session s = new Session(user, newToken(), newToken());
        byAccess.put(s.access(), s);
        byRefresh.put(s.refresh(), s);
        return s;
    }

    private void retire(Session s) {
        byAccess.remove(s.access());
        byRefresh.remove(s.refresh());
        expired.add(s.access());
        expired.add(s.refresh());
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        String token;
        do {
            random.nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b));
            token = sb.toString();
        } while (byAccess.containsKey(token) || byRefresh.containsKey(token) || expired.contains(token));
        return token;
    }

    private static String bearer(String header) {
        if (header == null) return null;
        String h = header.trim();
        if (h.length() <= 7 || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String token = h.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    // ---- stations ----

    private MockResponse init(HttpUrl url) {
        Double lat = coordinate(url.queryParameter("latitude"), 90);
        Double lon = coordinate(url.queryParameter("longitude"), 180);
        if (lat == null || lon == null) {
            return error(400, "latitude and longitude must be valid coordinates.");
        }
        boolean near = false;
        for (Station st : stations) {
            if (distanceKm(lat, lon, st.lat(), st.lon()) <= radiusKm) {
                near = true;
                break;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("enable_click_vogo_button", near);
        return json(200, out);
    }

    private MockResponse stationMapping(HttpUrl url) {
        String param = url.queryParameter("stop_ids");
        if (param == null) return error(400, "stop_ids is required.");
        Set<String> requested = new LinkedHashSet<>();
        for (String part : param.split(",")) {
            String id = part.trim();
            if (!id.isEmpty()) requested.add(id);
        }
        JsonArray list = new JsonArray();
        for (String stopId : requested) {
            Stop stop = stops.get(stopId);
            if (stop == null) continue;
            for (Station st : stations) {
                if (!st.stopIds().contains(stopId)) continue;
                double d = distanceKm(stop.lat(), stop.lon(), st.lat(), st.lon());
                JsonObject e = new JsonObject();
                e.addProperty("available_units", st.units());
                e.addProperty("distance", Math.round(d * 100) / 100.0);
                e.addProperty("name", st.name());
                e.addProperty("address", st.address());
                e.addProperty("latitude", st.lat());
                e.addProperty("longitude", st.lon());
                e.addProperty("stop_id", stopId);
                list.add(e);
            }
        }
        JsonObject out = new JsonObject();
        out.add("chalo_vogo_station_map", list);
        return json(200, out);
    }

    private static Double coordinate(String value, double limit) {
        if (value == null) return null;
        try {
            double v = Double.parseDouble(value.trim());
            return Double.isFinite(v) && Math.abs(v) <= limit ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance (haversine) in km. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- JSON helpers ----

    private static JsonObject loadData() {
        InputStream in = ApiStandInServer.class.getResourceAsStream("/stations.json");
        if (in == null) throw new IllegalStateException("class path resource /stations.json not found");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The request body as a JSON object, or null when it is not one. */
    private static JsonObject jsonBody(RecordedRequest request) {
        try {
            JsonElement e = JsonParser.parseString(request.getBody().clone().readUtf8());
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private MockResponse json(int code, JsonObject body) {
        return new MockResponse()
                .setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Cache-Control", "no-store")
                .setBody(gson.toJson(body));
    }

    private MockResponse error(int code, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        return json(code, o);
    }
}
