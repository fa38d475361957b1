package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A stored trigger row. Its event properties, when given as a JSON object, must all equal the
 * logged event's for the trigger to match; an empty or absent one matches any event.
 */
public class CampaignTrigger {
    public final String campaignId;
    public final String type;
    public final String eventName;
    public final int priority;
    public final String evtProperties;
    public final long lastUpdatedTime;

    public CampaignTrigger(String campaignId, String type, String eventName, int priority, String evtProperties, long lastUpdatedTime) {
        this.campaignId = campaignId;
        this.type = type;
        this.eventName = eventName;
        this.priority = priority;
        this.evtProperties = evtProperties;
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public boolean matchesProperties(JSONObject eventProperties) {
        // The text "null" counts as absent, the same as null or "".
        if (evtProperties == null || evtProperties.isEmpty() || "null".equals(evtProperties)) {
            return true;
        }
        try {
            JSONObject wanted = new JSONObject(evtProperties);
            Iterator<String> keys = wanted.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values compare as text, so {"tier":1} matches an event with "tier":"1". A wanted
                // null matches a missing key, because both read as "null".
                if (eventProperties == null || !String.valueOf(wanted.get(key)).equals(String.valueOf(eventProperties.opt(key)))) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            // Stored properties that do not parse as JSON match no event.
            return false;
        }
    }
}
