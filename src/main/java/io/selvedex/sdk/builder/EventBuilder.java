/*
 * Turns the EventRecord held in the public event field into an EventModel. It combines the record
 * with the stored location, last-known ids, session ids and the current user-property snapshot.
 * For every label except adid_changed, it first writes session and event order numbers into the
 * record's own properties map, advancing the counters in the DataRegistry when the record carries
 * none. User properties are then split into two JSON objects by the abxwalterci_ key prefix, and
 * each key is tagged abx: or c:.
 */
package io.selvedex.sdk.builder;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.config2.Endpoints;
import io.selvedex.sdk.core.SessionProvider;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.PropertySnapshot;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBuilder {

	public SessionProvider sessionSource;
	public DataRegistry store;
	/**
	 * Must be assigned before buildEvent, which reads it without a null check and changes its
	 * properties map in place.
	 */
	public EventRecord event;

	public EventBuilder(SessionProvider sessionSource, DataRegistry dataRegistry) {
		this.sessionSource = sessionSource;
		this.store = dataRegistry;
	}

	public EventModel buildEvent() {
		String locationId = store.getString(DataKey.STRING_LOCATION_LWID, null);
		// Missing coordinates default to 0.0 rather than null.
		Double latitude = store.getDouble(DataKey.DOUBLE_LOCATION_LAT, 0.0);
		Double longitude = store.getDouble(DataKey.DOUBLE_LOCATION_LNG, 0.0);
		EventModel.Location location = new EventModel.Location(locationId, latitude, longitude);

		PropertySnapshot snapshot = sessionSource.getSnapshot();
		// adid_changed events get no order numbers, and their properties map can stay null.
		if (!"adid_changed".equals(event.label)) {
			// increment a session order number
			String lifecycle = event.label;
			if (event.properties == null) {
				// The new map is attached to the record itself, so the caller sees the order
				// numbers added below.
				event.properties = new HashMap<>();
			}

			long sessionOrderNo;
			// an order number already set on the event is used; otherwise the stored counter is incremented
			boolean sessionOrderNoAlreadyZeroAtStartSucceeded = "end_session".equals(lifecycle) && store.getLong(DataKey.LONG_SESSION_ORDER_NO, 0) == 0;
			if (sessionOrderNoAlreadyZeroAtStartSucceeded) {
				sessionOrderNo = 0;
			} else if (event.sentCount != 0) {
				sessionOrderNo = event.sentCount;
			} else {
				sessionOrderNo = store.increment(DataKey.LONG_SESSION_ORDER_NO);
			}

			AbxLog.d(lifecycle + ":" + sessionOrderNo, true);
			// Zero is never written, so such an end_session carries no session order property; a
			// record with sentCount 7 gets "long:7".
			if (sessionOrderNo > 0) {
				event.properties.put("abx:session_order_no", "long:" + sessionOrderNo);
			}
			// increment a event order number
			long eventOrderNo;
			// A non-zero failCount is reused as the event order number, and only a zero advances
			// LONG_EVENT_ORDER_NO; for example, failCount 3 gives "long:3" and leaves the counter
			// unchanged.
			if (event.failCount == 0){
				eventOrderNo = store.increment(DataKey.LONG_EVENT_ORDER_NO);
			} else {
				eventOrderNo = event.failCount;
			}
			event.properties.put("abx:event_order_no", "long:" + eventOrderNo);
		}

		String firstOpenId = store.getString(DataKey.STRING_LAST_FIRSTOPEN_ID, null);
		String deeplinkId = store.getString(DataKey.STRING_LAST_DEEPLINK_ID, null);
		String openId = store.getString(DataKey.STRING_LAST_OPEN_ID, null);
		// A non-null record name overrides the stored previous id.
		String prevId = event.name != null
				? event.name
				: store.getString(DataKey.STRING_PREV_ID, null);
		String createdDate = event.createdAtUtc != null
				? event.createdAtUtc
				: CommonUtils.getCurrentUTCInDBFormat();

		String category = event.category;
		String label = event.label;
		Map<String, Object> properties = event.properties;
		long amount = event.timestamp;
		long sessionTimeoutSecond = event.deadline;
		String payload = event.eventId;

		String lastSessionId;
		// end_session events report the last ended session id; every other label reports the last
		// created one.
		DataKey sessionLastId = "end_session".equals(label) 
			? DataKey.STRING_LAST_END_SESSION_ID
			: DataKey.STRING_LAST_CREATED_SESSION_ID;
		lastSessionId = store.getString(sessionLastId, null);

		String userPropertyId = snapshot.id;

		// properties prefixed with "abxwalterci_" go to params, all others to the user properties
		JSONObject userPropertiesJson = new JSONObject();
		try {
			// A JSONException ends this loop; keys already written stay in the object.
			for (Map.Entry<String, Object> entry : snapshot.properties.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();

				if (!key.startsWith("abxwalterci_")) {
					// Reserved names get abx: and all others get c:, so a non-reserved "age"
					// becomes "c:age".
					userPropertiesJson.put(Endpoints.reservedUserProperties.contains(key) ? "abx:" + key : "c:" + key, value);
				}
			}
		} catch (JSONException e) {
			AbxLog.e(e, true);
		}

		JSONObject params = new JSONObject();
		Map<String, Object> userProperties = snapshot.properties;
		try {
			for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();

				// The prefix is removed, and the rest is matched against a fixed key set in
				// Endpoints: "abxwalterci_foo" becomes "abx:foo" when foo is in that set, and
				// "c:foo" otherwise.
				if(key.startsWith("abxwalterci_")){
					String splitKey = key.replace("abxwalterci_", "");
					if (Endpoints.kakaoIdKeys.contains(splitKey)) {
						key = "abx:" + splitKey;
					} else {
						key = "c:" + splitKey;
					}
					params.put(key, value);
				}
			}
		} catch (JSONException e) {
			AbxLog.e(e, true);
		}

		return new EventModel(
				firstOpenId,
				deeplinkId,
				openId,
				prevId,
				createdDate,
				category,
				label,
				properties,
				amount,
				sessionTimeoutSecond,
				payload,
				lastSessionId,
				location,
				userPropertyId,
				userPropertiesJson,
				params
		);
	}

}
