/*
 * An immutable set of device identifiers and push flags, which getJson turns into the object that
 * CommonInfo nests under device_ids.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's ids and push state as events carry them.
 */
public class DeviceIds {
    public final String adid;
    public final String gaid;
    public final String uuid;
    public final String idfa;
    public final String idfv;
    public final String igawId;
    public final String dfnId;
    /**
     * adIdOptOut, pushEnabled and notificationsOn are primitives, so their keys always appear with
     * true or false, unlike the strings.
     */
    public final boolean adIdOptOut;
    public final String deviceId;
    public final String registrationId;
    public final boolean pushEnabled;
    public final boolean notificationsOn;

    public DeviceIds(String adid, String gaid, String uuid, String idfa, String idfv, String igawId, String dfnId,
                     boolean adIdOptOut, String deviceId, String registrationId, boolean pushEnabled, boolean notificationsOn) {
        this.adid = adid;
        this.gaid = gaid;
        this.uuid = uuid;
        this.idfa = idfa;
        this.idfv = idfv;
        this.igawId = igawId;
        this.dfnId = dfnId;
        this.adIdOptOut = adIdOptOut;
        this.deviceId = deviceId;
        this.registrationId = registrationId;
        this.pushEnabled = pushEnabled;
        this.notificationsOn = notificationsOn;
    }

    public JSONObject getJson() throws JSONException {
        // Every string goes through CommonUtils.replaceWithJSONNull, but the booleans do not. Some
        // key names differ from the field names: igawId becomes igaw_id, dfnId becomes dfn_id,
        // pushEnabled becomes push_enable and notificationsOn becomes notification_enable.
        return new JSONObject()
                .put("adid", CommonUtils.replaceWithJSONNull(adid))
                .put("gaid", CommonUtils.replaceWithJSONNull(gaid))
                .put("uuid", CommonUtils.replaceWithJSONNull(uuid))
                .put("idfa", CommonUtils.replaceWithJSONNull(idfa))
                .put("idfv", CommonUtils.replaceWithJSONNull(idfv))
                .put("igaw_id", CommonUtils.replaceWithJSONNull(igawId))
                .put("dfn_id", CommonUtils.replaceWithJSONNull(dfnId))
                .put("ad_id_opt_out", adIdOptOut)
                .put("device_id", CommonUtils.replaceWithJSONNull(deviceId))
                .put("registration_id", CommonUtils.replaceWithJSONNull(registrationId))
                .put("push_enable", pushEnabled)
                .put("notification_enable", notificationsOn);
    }
}
