/*
 * Handles the DFN-ID response: it reads data.dfn_id from the JSON body, stores a non-empty value
 * persistently in the DataRegistry passed as extra, and then starts the TV attribution beacon on
 * the owning RepositoryImpl; failures are only logged.
 */
package io.selvedex.sdk.data2;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.network.AsyncTask;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DfnIdCallback implements AsyncTask.ResponseCallback {
    public final RepositoryImpl owner;

    public DfnIdCallback(RepositoryImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response, int responseCode, Object extra) {
        // extra must be a DataRegistry; anything else throws ClassCastException outside the try.
        DataRegistry registry = (DataRegistry) extra;
        AbxLog.d("DFN-ID API connect success!! " + response, true);
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            String dfnId = null;
            if (data != null) {
                // optString returns an empty string for a missing field, so a missing dfn_id is
                // treated like an empty one.
                dfnId = data.optString("dfn_id");
            }
            if (CommonUtils.isNullOrEmpty(dfnId)) {
                AbxLog.w("DFN-ID is null or empty", true);
            } else {
                // Persistent at priority 5, so putUnit saves it before the beacon starts on the
                // same thread.
                registry.putUnit(new DataItem(DataKey.STRING_DFN_ID, dfnId, 5, DfnIdCallback.class.getName(), true));
                owner.startTvAttributionBeacon(dfnId);
            }
        } catch (JSONException e) {
            // A body that is not JSON stores nothing and starts no beacon.
            AbxLog.w(e, true);
        }
    }

    @Override
    public void onFailure(int i, Object extra) {
        AbxLog.d("DFN-ID API connect failed!! responseCode : " + i, true);
    }
}
