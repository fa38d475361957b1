/*
 * Fetches the app's remote configuration, stores each recognised setting in the DataRegistry, and
 * exposes the current values as public fields. The constructor calls loadSettings, and so does
 * every success callback, whether or not the response parsed. loadSettings rebuilds all fields
 * from storage and falls back to built-in defaults for anything never stored, so the fields end up
 * holding whatever storage holds. requestAppConfig runs the HTTP call through an AsyncTask built
 * from the EventDispatcher. Numeric settings pass through parseConfigValue, which maps a server
 * string to an int via ConfigValues.keyMap. isEventBlocked checks event names against the list
 * held in bannedEventList.
 */
package io.selvedex.sdk.config;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.network.AsyncTask;
import io.selvedex.sdk.network.EventDispatcher;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class S3ConfigHandler {
    public DataRegistry storage;
    public EventDispatcher httpClient;

    /**
     * Entries are strings of the form prefix:name, read by isEventBlocked; null when nothing is
     * stored.
     */
    public JSONArray bannedEventList;
    /**
     * The initial values of this field and those below are replaced by loadSettings during
     * construction, which applies its own defaults; skPingPeriodMs, for instance, becomes 300000
     * rather than 300.
     */
    public int propertyKeyMax = 100;
    public String skIpPort = "12700000000104200";
    public int skPingVersion = 1;
    /**
     * Holds milliseconds once loadSettings has run, because the stored value is in seconds and is
     * multiplied by 1000 there.
     */
    public int skPingPeriodMs = 300;
    /**
     * When selvedexAllStop is true, selvedexPause is forced true both when a response is processed
     * and when settings are loaded.
     */
    public boolean selvedexPause;
    public boolean selvedexAllStop;
    public boolean inAppMessageActive = false;
    public boolean tvAttributionActive = false;
    public org.json.JSONObject eventSamplings;


    /**
     * Loads the stored settings immediately so the fields hold usable values before any fetch
     * completes.
     */
    public S3ConfigHandler(DataRegistry storage, final Context context, EventDispatcher httpClient) {
        this.storage = storage;
        this.httpClient = httpClient;
        loadSettings();
    }

    public void requestAppConfig() {
        // Returns without fetching when ConditionUtils reports the SDK disabled for the given
        // condition flag or reports all-stopped; only the all-stop case is logged.
        if (ConditionUtils.isSdkDisabled(storage, new io.selvedex.sdk.condition.ConditionFlag(7))) {
            return;
        } else if (ConditionUtils.isAllStopped(storage)) {
            AbxLog.d(
                    "SELVEDEX ALL STOP :: don't synchronize with server",
                    false);
            return;
        }

        AbxLog.d(
                "Trying to get application settings..",
                false);
        AbxLog.d(
                "requestAppConfig API called!",
                true);

        try {
            // All updates happen in the callbacks; onFailure only logs, leaving the stored
            // settings and the sync date untouched.
            AsyncTask task = new AsyncTask<Void>(new AsyncTask.ResponseCallback() {
                @Override
                public void onSuccess(String resposneString, int responseCode, Object userData) {
                    // A JSONException anywhere in this block stops processing of the remaining
                    // keys, but keys already stored stay stored, and loadSettings and
                    // updateSyncDate below still run. A null or empty response skips parsing yet
                    // still reloads the settings and updates the sync date.
                    try {
                        if (!CommonUtils.isNullOrEmpty(resposneString)) {
                            org.json.JSONObject config = new org.json.JSONObject(resposneString);

                            // parseConfigValue returns -1 for an absent or unrecognised key, so
                            // each setting is written only when the server sent a mapped value;
                            // for the on/off settings only 1 means on.
                            int config_red = parseConfigValue(config, "red");
                            if (config_red != -1) {
                                selvedexPause = (config_red == 1) ? true : false;
                                storage.putUnit(new DataItem(DataKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, Long.valueOf(config_red), 5, S3ConfigHandler.class.getName(), true));
                                AbxLog.d("CONFIG::SELVEDEX PAUSE : " + selvedexPause, true);
                            }

                            int config_blue = parseConfigValue(config, "blue");
                            if (config_blue != -1) {
                                selvedexAllStop = (config_blue == 1) ? true : false;
                                if (selvedexAllStop) {
                                    selvedexPause = true;
                                    // All stop also stores pause as 1, so loadSettings sees pause
                                    // on; when blue maps to 0, the stored pause value is left as
                                    // it was.
                                    storage.putUnit(new DataItem(DataKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, Long.valueOf(config_blue), 5, S3ConfigHandler.class.getName(), true));
                                }
                                storage.putUnit(new DataItem(DataKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, Long.valueOf(config_blue), 5, S3ConfigHandler.class.getName(), true));
                                AbxLog.d("CONFIG::SELVEDEX ALL STOP : " + selvedexAllStop, true);
                            }

                            int config_pink = parseConfigValue(config, "pink");
                            if (config_pink != -1) {
                                storage.putUnit(new DataItem(DataKey.LONG_S3_CONFIG_APP_SCAN_PERIOD, Long.valueOf(config_pink), 5, S3ConfigHandler.class.getName(), true));
                                AbxLog.d("AbxApplicationScan:: DEPRECATED!!!", true);
                            }

                            int config_yellow = parseConfigValue(config, "yellow");
                            if (config_yellow != -1) {
                                storage.putUnit(new DataItem(DataKey.LONG_S3_CONFIG_APP_SCAN_STOP, Long.valueOf(config_yellow), 5, S3ConfigHandler.class.getName(), true));
                                AbxLog.d("AbxApplicationScan:: DEPRECATED!!!", true);
                            }

                            int config_green = parseConfigValue(config, "green");
                            if (config_green != -1) {
                                propertyKeyMax = config_green;
                                storage.putUnit(new DataItem(DataKey.LONG_S3_CONFIG_PROPERTY_KEY_MAX, Long.valueOf(config_green), 5, S3ConfigHandler.class.getName(), true));
                                AbxLog.d("CONFIG::PROPERTY MAX SIZE : " + propertyKeyMax, true);
                            }

                            if (config.has("white") && config.get("white") instanceof JSONArray) {
                                bannedEventList = (JSONArray) config.get("white");
                                storage.putUnit(new DataItem(DataKey.STRING_S3_CONFIG_BLOCKED_EVTLIST, bannedEventList.toString(), 5, S3ConfigHandler.class.getName(), true));
                                AbxLog.d("CONFIG::BANNED LIST : " + bannedEventList.toString(), true);
                            }

                            // sk settings.
                            if (config.has("beige") && config.get("beige") instanceof String) {
                                // The field takes the server string before the length check, but a
                                // string that is not exactly 17 characters long is not stored, so
                                // loadSettings below puts the previously stored value or the
                                // default back into the field.
                                skIpPort = (String) config.get("beige");
                                String logMsg = "CONFIG::";
                                if(skIpPort.length() != 17) {
                                    logMsg += "SK IP PORT : Wrong SK_IP_PORT!!";
                                } else {
                                    storage.putUnit(new DataItem(DataKey.STRING_S3_CONFIG_SK_IP_PORT, skIpPort, 5, S3ConfigHandler.class.getName(), true));
                                    logMsg += "SK IP PORT : " + skIpPort;
                                }
                                AbxLog.d(logMsg, true);
                            }

                            int config_brown = parseConfigValue(config, "brown");
                            if (config_brown != -1) {
                                skPingVersion = config_brown;
                                storage.putUnit(new DataItem(DataKey.INT_S3_CONFIG_SK_PING_VERSION, config_brown, 5, S3ConfigHandler.class.getName(), true));
                                AbxLog.d("CONFIG::SK PING VER : " + skPingVersion, true);
                            }

                            int config_ivory = parseConfigValue(config, "ivory");
                            if (config_ivory != -1) {
                                // The raw value is stored as received, and this unconverted
                                // assignment is then replaced by loadSettings, which multiplies by
                                // 1000; for example, a mapped 60 ends up as 60000.
                                skPingPeriodMs = config_ivory;
                                storage.putUnit(new DataItem(DataKey.INT_S3_CONFIG_SK_PING_PERIOD_SECOND, config_ivory, 5, S3ConfigHandler.class.getName(), true));
                                AbxLog.d("CONFIG::SK PING PERIOD SEC : " + skPingPeriodMs, true);
                            }

                            // InAppMessage
                            int config_purple = parseConfigValue(config, "purple");
                            if (config_purple != -1) {
                                inAppMessageActive = (config_purple == 1) ? true : false;
                                storage.putUnit(new DataItem(DataKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, Long.valueOf(config_purple), 5, S3ConfigHandler.class.getName(), true));
                                AbxLog.d("CONFIG::InAppMessage Active : " + inAppMessageActive, true);
                            }

                            //eventSamplings
                            if (config.optJSONObject("eventSamplings") != null) {
                                // optJSONObject has already ruled out a missing or non-object
                                // value, so this getter does not fail on type; only the stored
                                // string changes here, and loadSettings parses it into
                                // eventSamplings.
                                org.json.JSONObject samplings = config.getJSONObject("eventSamplings");
                                storage.putUnit(new DataItem(DataKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, samplings.toString(), 5, S3ConfigHandler.class.getName(), true));
                                AbxLog.d("CONFIG::EVENT SAMPLING FILTER : " + samplings.toString(), true);
                            }

                            //TVAttribution(without support library)
                            int config_cyan = parseConfigValue(config, "cyan");
                            if (config_cyan != -1) {
                                tvAttributionActive = (config_cyan == 1) ? true : false;
                                storage.putUnit(new DataItem(DataKey.LONG_S3_CONFIG_TV_ATTRIBUTION_WITHOUT_SUPPORT_LIBRARY_ACTIVE, Long.valueOf(config_cyan), 5, S3ConfigHandler.class.getName(), true));
                                AbxLog.d("CONFIG::TVAttribution Active : " + tvAttributionActive, true);
                            }
                        }
                    } catch (org.json.JSONException e) {
                        AbxLog.d("CONFIG : The format received from server is not valid. Can't create new JSONObject.", true);
                        AbxLog.d(Arrays.toString(e.getStackTrace()), true);
                    }
                    // Runs after both parsed and unparseable responses, rebuilding every field
                    // from storage.
                    loadSettings();
                    updateSyncDate();

                }

                @Override
                public void onFailure(int responseCode, Object userData) {
                    AbxLog.w("AppSyncConfig Failed : Can not get S3 config.json file....  responseCode : " + responseCode, true);
                }
            }, null);

            String appKey = storage.getString(DataKey.STRING_APPKEY, null);
            String requestUrl = String.format(Endpoints.configUrlFormat, appKey);

            // Any exception thrown while building or starting the request is logged and swallowed,
            // so the caller never sees a failure from this method.
            task.execute(httpClient.createRequest(requestUrl), false);
        } catch (Exception e) {
            AbxLog.e(e, false);
        }
    }

    private void updateSyncDate() {
        // Records the day of the last completed fetch as an eight-digit year-month-day string.
        String currentDate = ConditionUtils.formatCurrentDate("yyyyMMdd");
        storage.putUnit(new DataItem(DataKey.STRING_REMOTE_CONFIG_UPDATE_DATE, currentDate, 5, S3ConfigHandler.class.getName(), true));
    }

    /**
     * Returns the int that ConfigValues.keyMap assigns to the server string after
     * ConditionUtils.convertConfigValue transforms it. It returns -1 when the key is absent, when
     * the converted value has no mapping, or when the value is not a string, since a non-string is
     * first replaced by an empty string. A key that maps to -1 looks the same as an absent key to
     * callers.
     */
    public final int parseConfigValue(org.json.JSONObject jObject, String key) {
        int parsedResult = -1;
        if (jObject.has(key)) {
            try {
                Object object = jObject.get(key);
                String keyString = object instanceof String ? (String) object : "";
                String keyValue = ConditionUtils.convertConfigValue(keyString);
                if (ConfigValues.keyMap.containsKey(keyValue)) {
                    parsedResult = ConfigValues.keyMap.get(keyValue);
                }
            } catch (JSONException e) {
                AbxLog.e(e, true);
            }
        }
        return parsedResult;
    }

    /**
     * Rebuilds every field from storage, reading with -1 (or null for strings) as the default that
     * marks a missing value and substituting the built-in default in that case.
     */
    public void loadSettings() {
        // Get banned event list
        String list = storage.getString(DataKey.STRING_S3_CONFIG_BLOCKED_EVTLIST, null);
        if (list != null) {
            try {
                // If the stored list fails to parse, bannedEventList keeps whatever it held
                // before.
                bannedEventList = new JSONArray(list);
            } catch (JSONException e) {
                AbxLog.e(e, true);
            }
        } else {
            bannedEventList = null;
        }

        long prev_period = storage.getLong(DataKey.LONG_S3_CONFIG_APP_SCAN_PERIOD, -1L);
        long prev_stop = storage.getLong(DataKey.LONG_S3_CONFIG_APP_SCAN_STOP, -1L);

        long prev_property_max_size = storage.getLong(DataKey.LONG_S3_CONFIG_PROPERTY_KEY_MAX, -1L);
        // The stored long is narrowed to int; a stored 50 gives 50, and an absent value gives 100.
        propertyKeyMax = (prev_property_max_size == -1L) ? 100 : (int) prev_property_max_size;

        long prev_adpause = storage.getLong(DataKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, -1L);
        // Only a stored 1 means true; 0 or any other value means false.
        selvedexPause = (prev_adpause == -1L) ? false : (prev_adpause == 1L);

        long prev_adallstop = storage.getLong(DataKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, -1L);
        selvedexAllStop = (prev_adallstop == -1L) ? false : (prev_adallstop == 1L);
        if (selvedexAllStop) selvedexPause = true;

        String prev_sk_ip_port = storage.getString(DataKey.STRING_S3_CONFIG_SK_IP_PORT, null);
        skIpPort = (prev_sk_ip_port == null) ? "12700000000104200" : prev_sk_ip_port;
        long prev_sk_ping_version = storage.getInt(DataKey.INT_S3_CONFIG_SK_PING_VERSION, -1);
        skPingVersion = (prev_sk_ping_version == -1L) ? 1 : (int) prev_sk_ping_version;
        long prev_sk_ping_period_second = storage.getInt(DataKey.INT_S3_CONFIG_SK_PING_PERIOD_SECOND, -1);
        // Converts stored seconds to milliseconds: 60 becomes 60000, and an absent value becomes
        // 300000.
        skPingPeriodMs = (prev_sk_ping_period_second == -1L) ? 300000 : (int) prev_sk_ping_period_second * 1000;

        long prev_inapp_active = storage.getLong(DataKey.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, -1L);
        inAppMessageActive = (prev_inapp_active == -1L) ? false : (prev_inapp_active == 1L);

        String event_filter = storage.getString(DataKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, null);
        if (event_filter != null) {
            try {
                // A parse failure keeps the previous eventSamplings, while an absent value resets
                // it to an empty object.
                eventSamplings = new org.json.JSONObject(event_filter);
            } catch (org.json.JSONException e) {
                AbxLog.e(e, true);
            }
        } else
            eventSamplings = new org.json.JSONObject();

        long prev_tv_active = storage.getLong(DataKey.LONG_S3_CONFIG_TV_ATTRIBUTION_WITHOUT_SUPPORT_LIBRARY_ACTIVE, -1L);
        tvAttributionActive = (prev_tv_active == -1L) ? false : (prev_tv_active == 1L);

        AbxLog.d("Initialized default value - selvedex pause       : " + selvedexPause, true);
        AbxLog.d("Initialized default value - banned event list  : " + bannedEventList, true);
        AbxLog.d("Initialized default value - property max size  : " + propertyKeyMax, true);
        AbxLog.d("Initialized default value - selvedex all stop    : " + selvedexAllStop, true);
        AbxLog.d("Initialized default value - sk ip port         : " + skIpPort, true);
        AbxLog.d("Initialized default value - sk ping version    : " + skPingVersion, true);
        AbxLog.d("Initialized default value - sk ping period sec : " + skPingPeriodMs / 1000, true);
        AbxLog.d("Initialized default value - inAppMessage active : " + inAppMessageActive, true);
        AbxLog.d("Initialized default value - eventSamplings : " + eventSamplings.toString(), true);
        AbxLog.d("Initialized default value - TVAttribution(without support library) active : " + tvAttributionActive, true);

    }

    /**
     * Returns whether an event of the given type ("abx" or "custom") is in the
     * banned event list received from the server config.
     */
    public boolean isEventBlocked(String msg, String type) {
        // An absent or empty list blocks nothing.
        if (bannedEventList == null || bannedEventList.length() == 0) {
            return false;
        }

        boolean isBlocked = false;
        for (int i = 0; i < bannedEventList.length(); i++) {
            try {
                // A JSONException on one entry is logged and the scan continues with the next
                // entry.
                String rawString = (String) bannedEventList.getString(i);
                // Each entry must split on the colon into exactly two parts. For example,
                // custom:purchase blocks msg purchase of type custom, while custom:a:b is skipped,
                // and so is custom:, because split drops the trailing empty part.
                String[] list = rawString.split(":");

                if (list.length != 2) continue;
                // Entries with prefixes other than abx and custom are ignored. A match needs the
                // prefix to equal type and the name to equal msg exactly, and the first match ends
                // the scan.
                if (!list[0].equals("abx") && !list[0].equals("custom")) continue;
                if (type.equals("custom") && list[0].equals("custom") ) {
                    if (list[1].equals(msg)) {
                        AbxLog.d("S3ConfigHandler :: custom event is blocked ! : " + msg, true);
                        isBlocked = true;
                        break;
                    }
                } else if (type.equals("abx") && list[0].equals("abx")) {
                    if (list[1].equals(msg)) {
                        AbxLog.d("S3ConfigHandler :: ABX event is blocked ! : " + msg, true);
                        isBlocked = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                AbxLog.e("Blocked Event Exception: ", e, true);
            }
        }

        return isBlocked;
    }

    public static void doNothing() { }

}
