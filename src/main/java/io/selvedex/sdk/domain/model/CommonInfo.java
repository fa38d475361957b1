/*
 * An immutable bundle of device and app details that getJson turns into one JSON object, with
 * device_ids and device_info nested as objects built by their own getJson.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app block that goes with each package of events.
 */
public class CommonInfo {
    public final String eventDatetime;
    /**
     * deviceIds and deviceInfo must not be null, because getJson calls their getJson directly.
     */
    public final DeviceIds deviceIds;
    public final DeviceInfo deviceInfo;
    public final String packageName;
    public final String appKey;
    public final String apiVersion;
    public final String sdkVersion;
    public final String installer;
    public final String appVersion;
    public final String buildId;

    public CommonInfo(String eventDatetime, DeviceIds deviceIds, DeviceInfo deviceInfo, String packageName, String appKey,
                      String apiVersion, String sdkVersion, String installer, String appVersion, String buildId) {
        this.eventDatetime = eventDatetime;
        this.deviceIds = deviceIds;
        this.deviceInfo = deviceInfo;
        this.packageName = packageName;
        this.appKey = appKey;
        this.apiVersion = apiVersion;
        this.sdkVersion = sdkVersion;
        this.installer = installer;
        this.appVersion = appVersion;
        this.buildId = buildId;
    }

    public JSONObject getJson() throws JSONException {
        // Every field except eventDatetime goes through CommonUtils.replaceWithJSONNull first.
        // eventDatetime is put as it is, and JSONObject.put drops a key whose value is null, so a
        // null datetime leaves event_datetime out of the JSON. The key names follow the server's
        // snake_case, for example appKey becomes appkey.
        return new JSONObject()
                .put("event_datetime", eventDatetime)
                .put("device_ids", deviceIds.getJson())
                .put("device_info", deviceInfo.getJson())
                .put("package_name", CommonUtils.replaceWithJSONNull(packageName))
                .put("appkey", CommonUtils.replaceWithJSONNull(appKey))
                .put("api_version", CommonUtils.replaceWithJSONNull(apiVersion))
                .put("sdk_version", CommonUtils.replaceWithJSONNull(sdkVersion))
                .put("installer", CommonUtils.replaceWithJSONNull(installer))
                .put("app_version", CommonUtils.replaceWithJSONNull(appVersion))
                .put("build_id", CommonUtils.replaceWithJSONNull(buildId));
    }
}
