/*
 * Turns a remote push payload into flat fields used to build a notification and to report that the
 * push was opened. The RemoteMessage, Bundle and JSONObject constructors all end in
 * initWithJsonObject, which expects the data as an object under "abx:gf:fcm". Four tracking values
 * are read first and are required: if one is missing, parsing stops and every later field keeps
 * its default. Display text is then taken from "alert" and afterwards from a language-selected
 * "custom_alert", whose values overwrite the earlier ones. isAvailable and
 * toOpenPushEventParamJson report on and export the tracking values.
 */
package io.selvedex.sdk.remote;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.helper.PushDataHelper;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RemotePushModel {

    /**
     * Defaults of empty strings, false and 0 let a model whose payload was missing or only partly
     * parsed still be read without null text, unless the four-argument constructor is given nulls.
     */
    public String title = "";
    public String body = "";
    public String bigTextTitle = "";
    public String bigTextBody = "";
    public String summaryText = "";
    public String imageUrl = "";
    public String largeIconUrl = "";
    public boolean genWhileRun = false;
    public boolean genVibe = false;
    public boolean genSound = false;
    public String deeplinkUrl = "";
    public JSONObject deeplinkJson = new JSONObject();
    public String campaignId = "";
    public int campaignRevisionNo = 0;
    public String stepId = "";
    public String cycleTime = "";
    public int notificationId = 0;

    public RemotePushModel() {
    }

    /**
     * The FCM data map is turned into a Bundle whose "abx:gf:fcm" entry must hold JSON text; it is
     * parsed and wrapped again under the same key so initWithJsonObject receives the shape the
     * JSONObject constructor expects. A null message, an empty entry or invalid JSON leaves every
     * field at its default.
     */
    public RemotePushModel(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            AbxLog.e("remoteMessage is null", true);
        } else {
            Bundle bundle = CommonUtils.convertToBundle(remoteMessage.getData());
            String gfJson = bundle.getString("abx:gf:fcm");

            if (CommonUtils.isNullOrEmpty(gfJson)) {
                AbxLog.w("ERROR :: notification properties is empty", false);
            } else {
                JSONObject gfObj = null;

                try {
                    gfObj = new JSONObject(gfJson);
                } catch (JSONException e) {
                    AbxLog.e("Selvedex push data don't exist!", e, true);
                    return;
                }

                JSONObject payload = new JSONObject();

                try {
                    payload.put("abx:gf:fcm", gfObj);
                    AbxLog.i("remotePushPayload: " + payload.toString(), true);
                } catch (JSONException e) {
                    AbxLog.e(e, true);
                }
                initWithJsonObject(context, payload);
            }
        }
    }

    /**
     * Sets only the four tracking values; display fields keep their defaults.
     */
    public RemotePushModel(String campaignId, int campaignRevisionNo, String stepId, String cycleTime) {
        this.campaignId = campaignId;
        this.campaignRevisionNo = campaignRevisionNo;
        this.stepId = stepId;
        this.cycleTime = cycleTime;
    }

    /**
     * Unlike the RemoteMessage constructor, invalid JSON here is only logged and initialization
     * still runs on a payload lacking the key, so initWithJsonObject logs that the push data is
     * missing and all fields stay at their defaults.
     */
    public RemotePushModel(Context context, Bundle remoteBundle) {
        if (CommonUtils.isNullOrEmpty(remoteBundle)) {
            AbxLog.e("bundle is empty", false);
        } else {
            String gfJson = remoteBundle.getString("abx:gf:fcm");

            if (CommonUtils.isNullOrEmpty(gfJson)) {
                AbxLog.w("ERROR :: notification properties is empty", false);
                return;
            }

            JSONObject payload = new JSONObject();

            try {
                payload.put("abx:gf:fcm", new JSONObject(gfJson));
                AbxLog.i("remotePushPayload: " + payload.toString(), true);
            } catch (JSONException e) {
                AbxLog.e(e, true);
            }

            initWithJsonObject(context, payload);
        }
    }

    /**
     * The payload must already hold "abx:gf:fcm" as a nested JSON object rather than as text.
     */
    public RemotePushModel(Context context, JSONObject payloadJson) {
        initWithJsonObject(context, payloadJson);
    }

    /**
     * The exception message is advanced before each stage so the single catch reports how far
     * parsing got. Example: a payload with campaign_id and campaign_revision_no but no step_id
     * sets those two, leaves stepId "", skips every optional field and the title fallback, and
     * isAvailable returns false.
     */
    private void initWithJsonObject(Context context, JSONObject payloadJson) {
        JSONObject payloadGF = new JSONObject();
        String exception = "Selvedex push data don't exist!";

        try {
            payloadGF = payloadJson.getJSONObject("abx:gf:fcm");
            exception = "Selvedex push tracking parameters don't exist!";
            this.campaignId = payloadGF.getString("abx:gf:campaign_id");
            this.campaignRevisionNo = payloadGF.getInt("abx:gf:campaign_revision_no");
            this.stepId = payloadGF.getString("abx:gf:step_id");
            this.cycleTime = payloadGF.getString("abx:gf:cycle_time");
            exception = "Selvedex push data parsing error";

            if(PushDataHelper.hasValue(payloadGF, "deep_link_url")) {
                this.deeplinkUrl = payloadGF.getString("deep_link_url");
            }

            if(PushDataHelper.hasValue(payloadGF, "deep_link_json")) {
                // A separate catch means a bad deep_link_json is only logged and parsing
                // continues, unlike the other optional keys.
                try {
                    this.deeplinkJson = payloadGF.getJSONObject("deep_link_json");
                } catch (JSONException e) {
                    AbxLog.w("deepLinkJson parsing error", false);
                }
            }

            if (PushDataHelper.hasValue(payloadGF, "notification_id")) {
                this.notificationId = payloadGF.getInt("notification_id");
            }

            // A value that cannot be read as a boolean throws into the outer catch, so the fields
            // after it, including the alert text, are never parsed.
            if (PushDataHelper.hasValue(payloadGF, "gen_while_run")) {
                this.genWhileRun = payloadGF.getBoolean("gen_while_run");
            }

            if (PushDataHelper.hasValue(payloadGF, "gen_vibe")) {
                this.genVibe = payloadGF.getBoolean("gen_vibe");
            }

            if (PushDataHelper.hasValue(payloadGF, "gen_sound")) {
                this.genSound = payloadGF.getBoolean("gen_sound");
            }

            if (PushDataHelper.hasValue(payloadGF, "alert")) {
                JSONObject alertObj = payloadGF.optJSONObject("alert");
                initPushData(alertObj);
            }

            // Runs after "alert", so a localized alert overrides its values key by key; keys
            // absent from the localized alert keep the values taken from "alert". The device
            // language from CommonUtils picks the entry.
            if (PushDataHelper.hasValue(payloadGF, "custom_alert")) {
                JSONObject customAlertObj = payloadGF.optJSONObject("custom_alert");
                String language = CommonUtils.getLanguage(context);
                AbxLog.d("Notification setting default language : " + language, false);
                JSONObject localizedAlert = PushDataHelper.selectLocalizedAlert(language, customAlertObj, payloadGF);
                initPushData(localizedAlert);
            }

            // Fallback when neither alert supplied a non-empty title, such as a payload with no
            // alert keys at all.
            if (CommonUtils.isNullOrEmpty(this.title)) {
                this.title = PushDataHelper.getDefaultTitle(context);
            }


        } catch (JSONException e) {
            AbxLog.e(exception, e, true);
        }
    }

    /**
     * Copies only keys that have a value, in this order; an empty object changes nothing, and an
     * exception stops the remaining copies without aborting the caller.
     */
    private void initPushData(JSONObject pushDataJson) {
        if (pushDataJson.length() == 0) {
            AbxLog.d("JSONObject is empty", true);
        } else {
            try {
                if (PushDataHelper.hasValue(pushDataJson, "title")) {
                    this.title = pushDataJson.getString("title");
                }

                if (PushDataHelper.hasValue(pushDataJson, "body")) {
                    this.body = pushDataJson.getString("body");
                }

                if (PushDataHelper.hasValue(pushDataJson, "big_text_title")) {
                    this.bigTextTitle = pushDataJson.getString("big_text_title");
                }

                if (PushDataHelper.hasValue(pushDataJson, "big_text_body")) {
                    bigTextBody = pushDataJson.getString("big_text_body");
                }

                if (PushDataHelper.hasValue(pushDataJson, "img")) {
                    imageUrl = pushDataJson.getString("img");
                }

                if (PushDataHelper.hasValue(pushDataJson, "summary_text")) {
                    summaryText = pushDataJson.getString("summary_text");
                }

                if (PushDataHelper.hasValue(pushDataJson, "large_icon")) {
                    largeIconUrl = pushDataJson.getString("large_icon");
                }
            } catch (Exception e) {
                AbxLog.e(e, true);
            }
        }
    }

    public boolean isAvailable() {
        return !this.isOpenPushEventParamAvailable() ? false : true;
    }

    /**
     * True only when campaignId, stepId and cycleTime are all non-empty; campaignRevisionNo is not
     * checked, so 0 passes.
     */
    public boolean isOpenPushEventParamAvailable() {
        if (CommonUtils.isNullOrEmpty(this.campaignId)) {
            return false;
        } else if (CommonUtils.isNullOrEmpty(this.stepId)) {
            return false;
        } else {
            return !CommonUtils.isNullOrEmpty(this.cycleTime);
        }
    }

    /**
     * Writes the same four keys initWithJsonObject reads, so this object can serve as the
     * "abx:gf:fcm" section of a payload that parses back to the same tracking values.
     */
    public JSONObject toOpenPushEventParamJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("abx:gf:campaign_id", this.campaignId)
                    .put("abx:gf:step_id", this.stepId)
                    .put("abx:gf:campaign_revision_no", this.campaignRevisionNo)
                    .put("abx:gf:cycle_time", this.cycleTime);
        } catch (JSONException e) {
            AbxLog.e(e, true);
        }

        return json;
    }

    /**
     * deeplinkJson is printed as raw JSON without quotes, while the other text fields are wrapped
     * in single quotes.
     */
    @Override
    public String toString() {
        return "AbxRemotePushModel{\n title='" + this.title + '\'' +
                ",\n body='" + this.body + '\'' +
                ",\n bigTextTitle='" + this.bigTextTitle + '\'' +
                ",\n bigTextBody='" + this.bigTextBody + '\'' +
                ",\n summaryText='" + this.summaryText + '\'' +
                ",\n imageUrl='" + this.imageUrl + '\'' +
                ",\n largeIconUrl='" + this.largeIconUrl + '\'' +
                ",\n genWhileRun=" + this.genWhileRun +
                ",\n genVibe=" + this.genVibe +
                ",\n genSound=" + this.genSound +
                ",\n deeplinkUrl='" + this.deeplinkUrl + '\'' +
                ",\n deeplinkJson=" + this.deeplinkJson +
                ",\n campaignId='" + this.campaignId + '\'' +
                ",\n campaignRevisionNo=" + this.campaignRevisionNo +
                ",\n stepId='" + this.stepId + '\'' +
                ",\n cycleTime='" + this.cycleTime + '\'' +
                ",\n notificationId=" + this.notificationId + '\n' +
                '}';
    }
}
