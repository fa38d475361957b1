/*
 * Holds one snapshot of device facts as immutable public fields and turns them into the device
 * JSON object that events carry. The constructor only stores its arguments, so each value is
 * whatever the caller passes, and getJson is the one place where field names become wire keys.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's make, settings and state as events carry them.
 */
public class DeviceInfo {
    public final String os;
    public final String model;
    public final String vendor;
    public final String resolution;
    public final String platform;
    public final String carrier;
    public final int timeZoneOffset;
    public final int deviceTimeType;
    public final boolean wifiOnly;
    public final boolean portrait;
    public final String network;
    public final String language;
    public final String country;
    public final int batteryLevel;
    public final boolean charging;

    /**
     * Arguments are positional and neighbours share types (six Strings, then two ints and two
     * booleans), so swapping two of them still compiles and sends the wrong value under the wrong
     * key.
     */
    public DeviceInfo(String os, String model, String vendor, String resolution, String platform, String carrier,
                      int timeZoneOffset, int deviceTimeType, boolean wifiOnly, boolean portrait, String network,
                      String language, String country, int batteryLevel, boolean charging) {
        this.os = os;
        this.model = model;
        this.vendor = vendor;
        this.resolution = resolution;
        this.platform = platform;
        this.carrier = carrier;
        this.timeZoneOffset = timeZoneOffset;
        this.deviceTimeType = deviceTimeType;
        this.wifiOnly = wifiOnly;
        this.portrait = portrait;
        this.network = network;
        this.language = language;
        this.country = country;
        this.batteryLevel = batteryLevel;
        this.charging = charging;
    }

    /**
     * Fields map to snake_case keys, and wifiOnly and portrait go out as is_wifi_only and
     * is_portrait. Each String passes through CommonUtils.replaceWithJSONNull, because org.json's
     * put removes a key whose value is a plain null. The int and boolean fields can't be null and
     * are put as they are.
     */
    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put("os", CommonUtils.replaceWithJSONNull(os))
                .put("model", CommonUtils.replaceWithJSONNull(model))
                .put("vendor", CommonUtils.replaceWithJSONNull(vendor))
                .put("resolution", CommonUtils.replaceWithJSONNull(resolution))
                .put("platform", CommonUtils.replaceWithJSONNull(platform))
                .put("carrier", CommonUtils.replaceWithJSONNull(carrier))
                .put("time_zone_offset", timeZoneOffset)
                .put("device_time_type", deviceTimeType)
                .put("is_wifi_only", wifiOnly)
                .put("is_portrait", portrait)
                .put("network", CommonUtils.replaceWithJSONNull(network))
                .put("language", CommonUtils.replaceWithJSONNull(language))
                .put("country", CommonUtils.replaceWithJSONNull(country))
                .put("battery_level", batteryLevel)
                .put("charging", charging);
    }
}
