/*
 * Small static helpers shared across the SDK: null-or-empty checks over strings, collections,
 * maps, JSON and bundles, quiet closing, UTC time text, time-ordered random ids, and conversions
 * between maps, bundles and JSON. Each JSON and map helper builds a new object and returns an
 * empty one for null input, never null. The type-tagging pair applies one per-value rule to every
 * key of a JSONObject or map.
 */
package io.selvedex.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's small helpers: null and empty checks, times and ids, and JSON conversions.
 */
public final class CommonUtils {
    /**
     * One shared generator feeds both halves of every id from randomUUIDWithCurrentTime.
     */
    private static final Random random = new Random();

    /** How parseValueWithDataType marks a value's type: PREFIX writes "type:value". */
    public enum FixType {
        PREFIX
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean notNull(Object value) {
        return value != null;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(JSONObject value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(JSONArray value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(Bundle value) {
        return value == null || value.isEmpty();
    }

    /**
     * Any exception from close is swallowed, so a caller can use this in a finally block without
     * masking an earlier error; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /** The text "null" stands for no value. */
    public static String convertNullStringToNull(String value) {
        return "null".equals(value) ? null : value;
    }

    /**
     * Used before put because putting a Java null into a JSONObject removes the key, while
     * JSONObject.NULL keeps it as a JSON null.
     */
    public static Object replaceWithJSONNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * A null map gives an empty bundle; every value is stored as a string, nulls included.
     */
    public static Bundle convertToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    public static String getCurrentUTCInDBFormat() {
        return getCurrentUTCInDBFormat(System.currentTimeMillis());
    }

    /** The time in UTC as "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String getCurrentUTCInDBFormat(long millis) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // Locale.US keeps the digits ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A random UUID whose high bits carry the time, so ids sort by creation. */
    public static String randomUUIDWithCurrentTime(long millis) {
        // The high 64 bits are millis shifted left 16 with 16 random bits below, so for millis = 1
        // they are 0x1xxxx; the low 64 bits are fully random. Bits of millis above bit 47 are
        // shifted out.
        return new UUID((millis << 16) | (random.nextInt() & 0xffff), random.nextLong()).toString();
    }

    public static String getLanguage(Context context) {
        // The language code, such as "en", of the first locale in the current configuration.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Only ClassNotFoundException maps to false; Class.forName also initializes the class, and any
     * other error it raises propagates.
     */
    public static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static HashMap<String, Object> getMapFromJSONObject(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns JSONObject.NULL for a JSON null, so the map holds that sentinel rather
            // than Java null.
            map.put(key, json.opt(key));
        }
        return map;
    }

    public static JSONObject getJSONObjectFromMap(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            try {
                // put throws JSONException for a non-finite number; that entry is then left out
                // instead of failing the whole conversion.
                json.put(entry.getKey(), replaceWithJSONNull(entry.getValue()));
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    /** A value as "string:", "long:", "double:" or "boolean:" followed by its text; null stays null. */
    public static Object getParseValueWithDataType(Object value, FixType fixType) {
        if (value == null || value == JSONObject.NULL) {
            return JSONObject.NULL;
        }
        if (value instanceof Boolean) {
            return "boolean:" + value;
        }
        // All integral boxes share the "long:" tag: Integer 5 becomes "long:5", Float 1.5f becomes
        // "double:1.5", and a Character 'a' falls through to "string:a".
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return "long:" + value;
        }
        if (value instanceof Number) {
            return "double:" + value;
        }
        // Nested JSON is returned untagged, as the same object.
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        return "string:" + value;
    }

    public static JSONObject parseValueWithDataType(JSONObject json, FixType fixType) {
        JSONObject typed = new JSONObject();
        if (json == null) {
            return typed;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                typed.put(key, getParseValueWithDataType(json.opt(key), fixType));
            } catch (JSONException ignored) {
            }
        }
        return typed;
    }

    public static HashMap<String, Object> parseValueWithDataType(Map<String, Object> map, FixType fixType) {
        HashMap<String, Object> typed = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                typed.put(entry.getKey(), getParseValueWithDataType(entry.getValue(), fixType));
            }
        }
        return typed;
    }

    /** The first max keys of json. */
    public static JSONObject truncate(JSONObject json, int max) {
        JSONObject kept = new JSONObject();
        if (json == null) {
            return kept;
        }
        Iterator<String> keys = json.keys();
        // Stops once max keys are kept, in the iteration order of keys(); a max of zero or less
        // gives an empty object, and max 2 on a three-key object keeps the first two iterated.
        while (keys.hasNext() && kept.length() < max) {
            String key = keys.next();
            try {
                kept.put(key, json.opt(key));
            } catch (JSONException ignored) {
            }
        }
        return kept;
    }
}
