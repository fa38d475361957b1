package io.selvedex.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored value with its key, the priority of its source and whether it is saved to
 * preferences. The value is kept as a string and read back by the key's type.
 */
public class DataItem {
    public final DataKey key;
    public final String value;
    public final int priority;
    public final String provider;
    public final boolean persistent;
    public final DataType type;

    public DataItem(DataKey key, Object value, int priority, String provider, boolean persistent) {
        this.key = key;
        // Values are kept as text: 5L becomes "5". A null stays null rather than becoming "null".
        this.value = value == null ? null : String.valueOf(value);
        this.priority = priority;
        this.provider = provider;
        this.persistent = persistent;
        // The type comes from the key. With no key it is null, and every typed getter throws.
        this.type = key == null ? null : key.type;
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", key.value);
        // A null value leaves src_value out rather than writing it as null.
        if (value != null) {
            json.put("src_value", value);
        }
        json.put("priority", priority);
        json.put("provider", provider);
        json.put("is_persistence", persistent);
        return json;
    }

    /**
     * The same as getStringValue, so only STRING items can be read here.
     */
    public String getValue() throws DataItemException {
        return getStringValue();
    }

    public String getStringValue() throws DataItemException {
        if (type != DataType.STRING) {
            throw new DataItemException();
        }
        return value;
    }

    public int getIntValue() throws DataItemException {
        if (type != DataType.INT) {
            throw new DataItemException();
        }
        try {
            // A malformed or out-of-range number, or a null value, also ends as DataItemException,
            // the same as a type mismatch.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new DataItemException();
        }
    }

    public long getLongValue() throws DataItemException {
        if (type != DataType.LONG) {
            throw new DataItemException();
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new DataItemException();
        }
    }

    /** Thrown when an item is read as another type than its key's. */
    public static class DataItemException extends Exception {
    }
}
