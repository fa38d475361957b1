/*
 * Holds one event's fields and converts between them and the event JSON. getJson writes the wire
 * form and fromJson reads it back, so the two must keep the same keys. The constructor derives
 * eventName and swaps null user properties and ci params for empty objects, so neither is ever
 * null after construction.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One event as it is sent: its ids and chain, time, category and name, typed properties,
 * location and user properties.
 */
public class EventModel {
    public final String firstOpenId;
    public final String deeplinkId;
    public final String openId;
    public final String prevId;
    public final String eventDatetime;
    public final String category;
    public final String name;
    /** "category:name", e.g. "abx:first_open". */
    public final String eventName;
    public final Map<String, Object> properties;
    public final long value;
    public final long sessionLength;
    public final String eventId;
    public final String lastSessionId;
    public final Location location;
    public final String userSnapshotId;
    public final JSONObject userProperties;
    public final JSONObject ciParams;

    public EventModel(String firstOpenId, String deeplinkId, String openId, String prevId, String eventDatetime,
                      String category, String name, Map<String, Object> properties, long value, long sessionLength,
                      String eventId, String lastSessionId, Location location, String userSnapshotId,
                      JSONObject userProperties, JSONObject ciParams) {
        this.firstOpenId = firstOpenId;
        this.deeplinkId = deeplinkId;
        this.openId = openId;
        this.prevId = prevId;
        this.eventDatetime = eventDatetime;
        this.category = category;
        this.name = name;
        // Built once here. A null category or name becomes the text "null", so category null and
        // name "x" give "null:x".
        this.eventName = category + ":" + name;
        this.properties = properties;
        this.value = value;
        this.sessionLength = sessionLength;
        this.eventId = eventId;
        this.lastSessionId = lastSessionId;
        this.location = location;
        this.userSnapshotId = userSnapshotId;
        // Defaulting here lets getJson always write user_properties and ci_param as objects, and
        // lets fromJson pass optJSONObject results that are null when the key is absent.
        this.userProperties = userProperties == null ? new JSONObject() : userProperties;
        this.ciParams = ciParams == null ? new JSONObject() : ciParams;
    }

    /** Where the event happened. */
    public static class Location {
        public final String lwid;
        public final Double lat;
        public final Double lng;

        public Location(String lwid, Double lat, Double lng) {
            this.lwid = lwid;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * Reads this.location without a null check, so location must be set; fromJson always supplies
     * one. The local variable shadows the field. event_id, event_datetime, category and name skip
     * replaceWithJSONNull, so a null there removes the key, as a null lat or lng does inside
     * location.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject location = new JSONObject()
                .put("lwid", CommonUtils.replaceWithJSONNull(this.location.lwid))
                .put("lat", this.location.lat)
                .put("lng", this.location.lng);
        return new JSONObject()
                .put("event_id", eventId)
                .put("prev_id", CommonUtils.replaceWithJSONNull(prevId))
                .put("first_open_id", CommonUtils.replaceWithJSONNull(firstOpenId))
                .put("deeplink_id", CommonUtils.replaceWithJSONNull(deeplinkId))
                .put("open_id", CommonUtils.replaceWithJSONNull(openId))
                .put("last_session_id", CommonUtils.replaceWithJSONNull(lastSessionId))
                .put("event_datetime", eventDatetime)
                .put("category", category)
                .put("name", name)
                .put("value", value)
                .put("session_length", sessionLength)
                .put("param", CommonUtils.getJSONObjectFromMap(properties))
                .put("location", location)
                .put("user_snapshot_id", CommonUtils.replaceWithJSONNull(userSnapshotId))
                .put("user_properties", userProperties)
                .put("ci_param", ciParams);
    }

    /**
     * Missing numbers fall back to defaults. value and session_length become 0 through optLong,
     * and lat and lng become 0.0. An absent location object becomes a Location with a null lwid at
     * 0.0, 0.0. eventName is not read from the JSON; the constructor rebuilds it.
     */
    public static EventModel fromJson(JSONObject json) throws JSONException {
        JSONObject location = json.optJSONObject("location");
        return new EventModel(
                text(json, "first_open_id"), text(json, "deeplink_id"), text(json, "open_id"), text(json, "prev_id"),
                text(json, "event_datetime"), text(json, "category"), text(json, "name"),
                CommonUtils.getMapFromJSONObject(json.optJSONObject("param")), json.optLong("value"),
                json.optLong("session_length"), text(json, "event_id"), text(json, "last_session_id"),
                location == null ? new Location(null, 0.0, 0.0)
                        : new Location(text(location, "lwid"), location.optDouble("lat", 0.0), location.optDouble("lng", 0.0)),
                text(json, "user_snapshot_id"), json.optJSONObject("user_properties"), json.optJSONObject("ci_param"));
    }

    /**
     * isNull is true for both a missing key and JSON null, so both give Java null. Without that
     * check, optString would turn JSON null into the text "null". A present number, such as 5,
     * comes back as "5".
     */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
