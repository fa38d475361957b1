/*
 * Pairs a snapshot id with a property map; getJson emits only the map, not the id.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user properties at one moment, under the id that marks that state.
 */
public class PropertySnapshot {
    public final String id;
    public final HashMap<String, Object> properties;

    public PropertySnapshot(String id, HashMap<String, Object> properties) {
        this.id = id;
        this.properties = properties;
    }

    /**
     * Copies each entry into a new object, so an empty map gives {}. An entry with a null value
     * removes that key instead of writing JSON null.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }
}
