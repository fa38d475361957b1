// Stand-in for the analytics SDK's servers: one HTTP server on 127.0.0.1 that serves each app
// key's remote config from the configs it holds, stores the events it is sent (each with its
// common info and package id), lists and deletes the action histories it holds, and erases a
// device's or user's data on a delete or erasure request; it answers deferred deep link,
// attribution and ids requests from the links, attributions and DFN ids it holds; it answers
// in-app campaign requests with the campaigns it holds for each app key (or "unchanged" when
// the client already has them, and the no-active-campaign checksum when it holds none) and
// serves plain one-colour PNG images.
package analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsServer {
    public static final int PORT = 8931;
    public static final String DEFAULT_CONFIG =
            "{\"red\":\"0\",\"blue\":\"0\",\"green\":\"100\",\"purple\":\"1\",\"cyan\":\"0\",\"brown\":\"1\",\"ivory\":\"300\",\"white\":[],\"eventSamplings\":{}}";

    /** Remote config by app key; an app key not held gets DEFAULT_CONFIG. */
    public final Map<String, String> configs = new ConcurrentHashMap<>();
    /** The app keys whose config was asked for, in order. */
    public final List<String> configRequests = new CopyOnWriteArrayList<>();
    /** Each event received: {"appkey", "package_id", "common", "event"}. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Action histories by owner, "device:<adid>" or "user:<user id>"; a status set in refuseWith answers every list request. */
    public final Map<String, List<JSONObject>> histories = new ConcurrentHashMap<>();
    public volatile int refuseWith;
    /** The delete/restart and erasure requests received, in order. */
    public final List<JSONObject> drRequests = new CopyOnWriteArrayList<>();
    public final List<JSONObject> gdprRequests = new CopyOnWriteArrayList<>();
    /** Deferred deep links by adid; "*" answers any device. */
    public final Map<String, String> deferredLinks = new ConcurrentHashMap<>();
    /** Attribution results by adid, and the requests received. */
    public final Map<String, JSONObject> attributions = new ConcurrentHashMap<>();
    public final List<JSONObject> attributionRequests = new CopyOnWriteArrayList<>();
    public final List<JSONObject> deferredRequests = new CopyOnWriteArrayList<>();
    /** The DFN id given to each adid asking for its ids. */
    public final Map<String, String> dfnIds = new ConcurrentHashMap<>();
    /** In-app campaigns by app key, the expiry it gives, and the requests received. */
    public final Map<String, JSONArray> campaigns = new ConcurrentHashMap<>();
    public volatile int minutesToExpiry = 60;
    public final List<JSONObject> campaignRequests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/prod/sdk.config/", this::config);
        server.createContext("/api/v6/event/bulk/", this::bulkEvents);
        server.createContext("/api/v6/ActionHistory/List", this::listHistories);
        server.createContext("/api/v6/actionhistory/", this::deleteHistories);
        server.createContext("/api/v6/drworks/", this::deleteOrRestart);
        server.createContext("/api/opengdpr_requests", this::erase);
        server.createContext("/api/v6/deferred-deeplink2/", this::deferredDeeplink);
        server.createContext("/api/v1/attribution/", this::attribution);
        server.createContext("/api/v1/dfn/ids", this::ids);
        server.createContext("/api/v6/inappmessage/campaigns/get", this::campaigns);
        server.createContext("/images/", this::image);
    }

    public AnalyticsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The events of one name ("first_open"), newest last. */
    public List<JSONObject> eventsNamed(String name) {
        List<JSONObject> named = new CopyOnWriteArrayList<>();
        for (JSONObject event : events) {
            if (name.equals(event.optJSONObject("event").optString("name"))) {
                named.add(event);
            }
        }
        return named;
    }

    private void config(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String appKey = parts.length > 3 ? parts[3] : "";
        configRequests.add(appKey);
        reply(exchange, 200, configs.getOrDefault(appKey, DEFAULT_CONFIG));
    }

    private void bulkEvents(HttpExchange exchange) throws IOException {
        String appKey = exchange.getRequestURI().getPath().substring("/api/v6/event/bulk/".length());
        json(exchange, null, body -> {
            JSONArray evts = body.getJSONArray("evts");
            for (int i = 0; i < evts.length(); i++) {
                events.add(new JSONObject()
                        .put("appkey", appKey)
                        .put("package_id", body.optString("package_id"))
                        .put("common", body.getJSONObject("common"))
                        .put("event", evts.getJSONObject(i)));
            }
            reply(exchange, 200, "{}");
        });
    }

    /** The histories held for an owner, which the list and delete requests change. */
    public List<JSONObject> historiesOf(String owner) {
        return histories.computeIfAbsent(owner, key -> new CopyOnWriteArrayList<>());
    }

    private void listHistories(HttpExchange exchange) throws IOException {
        if (refuseWith != 0) {
            reply(exchange, refuseWith, "{}");
            return;
        }
        json(exchange, null, body -> {
            String owner = body.isNull("user_id") ? "device:" + body.getJSONObject("common").getJSONObject("device_ids").optString("adid")
                    : "user:" + body.getString("user_id");
            JSONArray types = body.optJSONArray("types");
            JSONArray listed = new JSONArray();
            for (JSONObject history : historiesOf(owner)) {
                if (types == null || types.length() == 0 || types.toString().contains("\"" + history.optString("type") + "\"")) {
                    listed.put(history);
                }
            }
            reply(exchange, 200, new JSONObject().put("histories", listed).toString());
        });
    }

    /** .../actionhistory/{appKey}/device/{adid} or .../user/{id}: one history by id, or all. */
    private void deleteHistories(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String owner = ("device".equals(parts[5]) ? "device:" : "user:") + parts[6];
        json(exchange, null, body -> {
            String historyId = body.optString("history_id", null);
            historiesOf(owner).removeIf(history -> historyId == null || historyId.equals(history.optString("id")));
            reply(exchange, 200, "{}");
        });
    }

    /** Forgets the events and histories of a device (its adid) and of a user, when given. */
    public void eraseData(String adid, String userId) {
        events.removeIf(event -> adid != null && adid.equals(event.optJSONObject("common").optJSONObject("device_ids").optString("adid")));
        histories.remove("device:" + adid);
        if (userId != null) {
            histories.remove("user:" + userId);
        }
    }

    private void deleteOrRestart(HttpExchange exchange) throws IOException {
        json(exchange, drRequests, body -> {
            if ("DELETE".equals(body.optString("type"))) {
                eraseData(body.getJSONObject("device_ids").optString("adid", null), body.isNull("user_id") ? null : body.optString("user_id"));
            }
            reply(exchange, 200, "{}");
        });
    }

    private void erase(HttpExchange exchange) throws IOException {
        json(exchange, gdprRequests, body -> {
            eraseData(body.getJSONArray("subject_identities").getJSONObject(0).optString("identity_value", null), null);
            reply(exchange, 201, "{}");
        });
    }

    private void deferredDeeplink(HttpExchange exchange) throws IOException {
        json(exchange, deferredRequests, body -> {
            String link = deferredLinks.getOrDefault(body.optString("adid"), deferredLinks.get("*"));
            reply(exchange, 200, link == null ? "{}" : new JSONObject().put("deeplink", link).toString());
        });
    }

    private void attribution(HttpExchange exchange) throws IOException {
        json(exchange, attributionRequests, body -> {
            JSONObject result = attributions.get(body.optString("adid"));
            reply(exchange, result == null ? 404 : 200, new JSONObject().put("result", result != null)
                    .put("attribution_result", result == null ? new JSONObject() : result).toString());
        });
    }

    /** Mints one DFN id per adid and keeps answering it. */
    private void ids(HttpExchange exchange) throws IOException {
        json(exchange, null, body -> {
            String adid = body.getJSONObject("common").getJSONObject("device_ids").optString("adid");
            String dfnId = dfnIds.computeIfAbsent(adid, key -> "dfn-" + java.util.UUID.randomUUID());
            reply(exchange, 200, new JSONObject().put("data", new JSONObject().put("dfn_id", dfnId)).toString());
        });
    }

    /** A URL this server answers with a plain image of the given size. */
    public static String imageUrl(int width, int height) {
        return "http://127.0.0.1:" + PORT + "/images/" + width + "x" + height + ".png";
    }

    private void campaigns(HttpExchange exchange) throws IOException {
        json(exchange, campaignRequests, body -> {
            JSONArray held = campaigns.getOrDefault(body.getJSONObject("common").optString("appkey"), new JSONArray());
            String checksum = held.length() == 0 ? "__no_active_campaign__" : Integer.toHexString(held.toString().hashCode());
            JSONObject data = new JSONObject().put("checksum", checksum).put("minutes_to_expiry", minutesToExpiry);
            if (checksum.equals(body.optString("checksum"))) {
                data.put("status", "unchanged");
            } else {
                data.put("status", "changed").put("in_app_messages", held);
            }
            reply(exchange, 200, new JSONObject().put("data", data).toString());
        });
    }

    private void image(HttpExchange exchange) throws IOException {
        String[] size = exchange.getRequestURI().getPath().substring("/images/".length()).replace(".png", "").split("x");
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D pen = picture.createGraphics();
        pen.setColor(new java.awt.Color(0x1E88E5));
        pen.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        pen.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** Replies to a JSON request's body. */
    private interface Answer {
        void to(JSONObject body) throws JSONException, IOException;
    }

    /** Reads the JSON body, keeps it in record when given, and lets the answer reply; 400 when it doesn't read. */
    private static void json(HttpExchange exchange, List<JSONObject> record, Answer answer) throws IOException {
        try {
            JSONObject body = new JSONObject(read(exchange));
            if (record != null) {
                record.add(body);
            }
            answer.to(body);
        } catch (JSONException e) {
            reply(exchange, 400, "{}");
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        return body.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
