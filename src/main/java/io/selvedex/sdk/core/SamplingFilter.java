/*
 * Decides whether an event is dropped by ADID-based sampling, and keeps the sampling config in
 * step with its stored JSON. The constructor parses the config from DataRegistry and registers a
 * listener, so later changes to that key replace samplingConfig. resolveEventKey builds the key
 * that isBlockedBySampling looks up in the config's probabilities. isBlockedBySampling reduces a
 * SHA-256 hash of the stored ADID to a remainder modulo 100 and blocks when the key's probability
 * is not above it. exemptEvents is also read by EventDispatcher2 to pick which events upload at
 * once.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.IdType;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.eventqueue.SamplingConfig;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SamplingFilter {
    /**
     * Replaced whole by applySamplingConfig when the stored config changes; read by
     * isBlockedBySampling.
     */
    public SamplingConfig samplingConfig;
    public final DataRegistry prefs;

    public SamplingFilter(DataRegistry preferences) {
        this.prefs = preferences;
        // A missing key defaults to "", which JSONObject can't parse, so the config is then built
        // from an empty JSON object.
        String samplingConfigData =
                prefs.getString(DataKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, "");
        JSONObject samplingConfigJson;
        try {
            samplingConfigJson = new JSONObject(samplingConfigData);
        } catch (JSONException jsonException) {
            samplingConfigJson = new JSONObject();
        }
        SamplingConfig defaultConfig = SamplingConfig.fromJson(samplingConfigJson);
        this.samplingConfig = defaultConfig;

        // The listener holds this instance and calls applySamplingConfig on each change to the
        // sampling key.
        prefs.addListener(DataKey.STRING_S3_CONFIG_EVENT_SAMPLING_DATA,
                (previousItem, changedItem) -> updateSamplingConfig(this, previousItem, changedItem));

        // These entries are compared with whole event names, including the "abx:" prefix, both in
        // isBlockedBySampling and in EventDispatcher2.sendEvents.
        exemptEvents = new HashSet<>();
        exemptEvents.add("abx:first_open");
        exemptEvents.add("abx:deeplink_open");
        exemptEvents.add("abx:daily_first_open");
        exemptEvents.add("abx:set_push");
        exemptEvents.add("abx:login");
        exemptEvents.add("abx:user_property_changed");
    }

    public static void updateSamplingConfig(SamplingFilter samplingFilter, DataItem previousItem, DataItem changedItem) {
        samplingFilter.applySamplingConfig(previousItem, changedItem);
    }

    public final HashSet<String> exemptEvents;

    /**
     * Start_session events are keyed by category and open type, and others by category and label.
     * For example, category "abx" with label "purchase" gives "abx:purchase", and a start_session
     * with open type "string:push" gives "abx:push". An absent result yields an empty key.
     */
    public final String resolveEventKey(EventRecord event) {
        String eventKey;
        if ("start_session".equals(event.label)) {
            Optional openType =
                    Optional.of(event.properties)
                            .map(p -> getOpenType((Map) p))
                            .map(value -> stripStringPrefix((String) value))
                            .map(value -> buildNamedKey(event, (String) value));

            eventKey = (String) (openType.isPresent() ? openType.value : "");
        } else {
            eventKey = buildNamedKey(event, event.label);
        }

        return eventKey;
    }

    /**
     * Removes every "string:" occurrence, not only a leading one.
     */
    public static String stripStringPrefix(String openTypeValue) {
        String STRING_PREFIX = "string:";
        return openTypeValue.replace(STRING_PREFIX, "");
    }

    public static String buildNamedKey(EventRecord event, String name) {
        return event.category + ":" + name;
    }

    public static String getOpenType(Map properties) {
        String STRING_OPEN_TYPE = "abx:open_type";
        String openType = (String) properties.get(STRING_OPEN_TYPE);
        return openType;
    }

    /**
     * A null previous item counts as "", so only a non-null value that differs from the last one
     * is parsed. A parse error is logged, and the current config stays.
     */
    private void applySamplingConfig(DataItem previousItem, DataItem changedItem) {
        try {
            String prevValue = previousItem != null ? previousItem.getValue() : "";
            String newValue = changedItem.getValue();
            if (newValue == null || newValue.equals(prevValue)) {
                return;
            }

            samplingConfig = SamplingConfig.fromJson(new JSONObject(newValue));
        } catch (DataItem.DataItemException | JSONException e) {
            AbxLog.e(e, true);
        }
    }


    /**
     * Returns false, meaning not blocked, for exempt keys, keys absent from probabilities, configs
     * whose idType is not ADID, and a missing ADID.
     */
    public boolean isBlockedBySampling(String eventKey) {
        if (exemptEvents.contains(eventKey)) {
            AbxLog.d(eventKey + " should not be blocked by sampling filter!", true);
            return false;
        }

        JSONObject probabilities = samplingConfig.probabilities;
        // -1 doubles as the absent marker, so a stored probability of -1 is treated the same as a
        // missing one.
        int samplingProbability = probabilities.optInt(eventKey, -1);
        if (samplingProbability == -1) {
            return false;
        }

        if (samplingConfig.idType == IdType.ADID) {
            String adid = prefs.getString(DataKey.STRING_ADID, null);
            if (adid == null) return false;

            // 해시를 만들지 못하면 bucket은 -1로 남는다.
            int bucket = -1;
            // An empty ADID skips hashing and leaves bucket at -1. The remainder is then -1, so no
            // probability of 0 or more blocks the event.
            if (!adid.isEmpty()) {
                try {
                    MessageDigest digestAlgorithm = MessageDigest.getInstance("SHA-256");
                    digestAlgorithm.update(adid.getBytes(Charset.forName("UTF-8")));

                    byte[] sha256 = digestAlgorithm.digest();

                    // Packs the first four digest bytes low byte first: byte 0 goes into bits 0 to
                    // 7, up to byte 3 in bits 24 to 31.
                    long bucketRaw =
                            ConditionUtils.toUnsigned(sha256[0])
                                    | (ConditionUtils.toUnsigned(sha256[1]) << 8)
                                    | (ConditionUtils.toUnsigned(sha256[2]) << 16)
                                    | (ConditionUtils.toUnsigned(sha256[3]) << 24);

                    int MOD = 10_000_000;
                    // Math.pow(MOD, 1) is 10,000,000 as a double, so the modulo runs in floating
                    // point and is cast back; for example, 123,456,789 gives 3,456,789.
                    bucket = (int) (bucketRaw % Math.pow(MOD, 1));
                } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                    AbxLog.e(noSuchAlgorithmException, true);
                }
            }

            // Only the last two digits decide. With probability 30, remainders 0 to 29 pass and 30
            // to 99 are blocked, so the probability is the share of remainders kept. A bucket of
            // 3,456,789 gives remainder 89 and is blocked at 30.
            int remainder = bucket % 100;
            if (samplingProbability <= remainder) {
                AbxLog.d(String.format(
                        Locale.US,
                                "%s is blocked by sampling filter!" + " (remainder = %d%%, probability = %d%%)",
                        eventKey,
                        remainder,
                        samplingProbability), true);

                return true;
            }
            return false;
        } else {
            return false;
        }
    }
}
