/*
 * Runs once with the first open event. It posts the ad id, the first open's event id and the click
 * ad key to the deferred deep link URL built from the app key, then reads "deeplink" from a 2xx
 * answer. A non-empty link is recorded with DeeplinkLogger and started as a VIEW intent limited to
 * the app's own package. A JSON error, a failed request or an empty link each end the run with a
 * log line and nothing opened.
 */
package io.selvedex.sdk.lifecycle;

import android.content.Intent;
import android.net.Uri;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.core.DeeplinkLogger;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.domain.model.JsonRequest;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.network.AsyncTask;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After the first open, asks the server for a deep link that was clicked before the install, and
 * opens it.
 */
public class DeferredDeeplinkTask implements Runnable {
    public final LaunchEnvironment environment;
    public final EventRecord firstOpen;

    public DeferredDeeplinkTask(LaunchEnvironment environment, EventRecord firstOpen) {
        this.environment = environment;
        this.firstOpen = firstOpen;
    }

    @Override
    public void run() {
        String appKey = environment.registry.getString(DataKey.STRING_APPKEY, null);
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null ad id leaves "adid" out
            // of the body. The click key goes through replaceWithJSONNull instead.
            body.put("adid", environment.registry.getString(DataKey.STRING_ADID, null))
                    .put("first_open_id", firstOpen.eventId)
                    .put("click_adkey", CommonUtils.replaceWithJSONNull(environment.registry.getString(DataKey.STRING_CLICK_ADKEY, null)));
        } catch (JSONException e) {
            AbxLog.w(e, true);
            return;
        }
        // The no-argument AsyncTask's execute blocks this thread until the answer arrives. A
        // non-2xx status or an exception comes back as a failed Result, not as a throw.
        Result<Response> result = new AsyncTask<Response>().execute(environment.sdkContext.getApi().toRequest(new JsonRequest(body, String.format(Endpoints.deferredDeeplinkUrlFormat, appKey))));
        if (!result.isSucceeded()) {
            AbxLog.d("no deferred deeplink: " + result, true);
            return;
        }
        String link;
        try {
            // The Success cast comes after the isSucceeded check. optString returns "" when the
            // answer has no "deeplink" key, which the empty check below then catches.
            link = new JSONObject(((Success<Response>) result).value.body).optString("deeplink", "");
        } catch (JSONException e) {
            AbxLog.w(e, true);
            return;
        }
        if (link.isEmpty()) {
            AbxLog.d("no deferred deeplink", true);
            return;
        }
        DeeplinkLogger.Holder.INSTANCE.record(link);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context here need not be an activity.
        // setPackage keeps the link from being resolved by other apps.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.setPackage(environment.context.getPackageName());
        environment.context.startActivity(open);
    }
}
