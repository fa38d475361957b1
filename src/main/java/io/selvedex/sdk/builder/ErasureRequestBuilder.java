/*
 * Assembles an erasure request for the stored ADID and app key. The request holds a random UUID, a
 * creation time in UTC, one user identifier of type android_advertising_id, and a per-API object
 * with one entry keyed gdpr.selvedex.io that names the app key. A JSON failure is logged, and the
 * request is still returned with whatever was filled in before the failure.
 */
package io.selvedex.sdk.builder;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.SafeJsonObject;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.ErasureRequest;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErasureRequestBuilder {

	public DataRegistry store;

	public ErasureRequestBuilder(DataRegistry store) {
		this.store = store;
	}

	public ErasureRequest buildErasureRequest() {
		String appKey = store.getString(DataKey.STRING_APPKEY, null);
		String adId = store.getString(DataKey.STRING_ADID, null);

		// The pattern ends in a literal 'Z', so the time zone is set to GMT+0 on the next line to
		// make that suffix match the output; Locale.US keeps the format independent of the device
		// locale.
		SimpleDateFormat requestDateLocalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		requestDateLocalFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		String requestDate = requestDateLocalFormat.format(new Date());

		JSONArray userIdentifiers = new JSONArray();
		JSONObject errandIdentifier = new JSONObject();
		JSONObject kpiApis = new JSONObject();
		try {
			errandIdentifier.put("identity_type", "android_advertising_id");
			// The ADID goes through CommonUtils.replaceWithJSONNull before it is stored, so a null
			// ADID is handled there.
			errandIdentifier.put("identity_value", CommonUtils.replaceWithJSONNull(adId));
			errandIdentifier.put("identity_format", "raw");
			userIdentifiers.put(errandIdentifier);

			SafeJsonObject selvedexErasureRequestAPI = new SafeJsonObject();
			selvedexErasureRequestAPI.put("appkey", appKey);
			selvedexErasureRequestAPI.put("type", "remaster");
			kpiApis.put("gdpr.selvedex.io", selvedexErasureRequestAPI);
		} catch (JSONException e) {
			AbxLog.e(e, true);
		}

		// Each call gets a fresh random UUID as the request id.
		return new ErasureRequest(
				UUID.randomUUID().toString(),
				"erasure",
				requestDate,
				userIdentifiers,
				"1.0",
				"",
				kpiApis
		);
	}

}
