package io.selvedex.sdk.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONObject;

/**
 * Small readers of a push payload.
 */
public final class PushDataHelper {
    /**
     * False for a null object, for a missing key, and for a key holding JSON null.
     */
    public static boolean hasValue(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key);
    }

    /** The custom alert in the device's language, else in the payload's default language. */
    public static JSONObject selectLocalizedAlert(String language, JSONObject customAlert, JSONObject payload) {
        if (customAlert == null) {
            return null;
        }
        JSONObject localized = customAlert.optJSONObject(language);
        if (localized == null) {
            // Falls back to the payload's default_language, or to "en" when the payload has none.
            // The result may still be null. payload must not be null once this branch is reached.
            localized = customAlert.optJSONObject(payload.optString("default_language", "en"));
        }
        return localized;
    }

    /** The app's name. */
    public static String getDefaultTitle(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }
}
