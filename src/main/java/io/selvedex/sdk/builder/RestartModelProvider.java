/*
 * Builds a RestartModel from the components' DataRegistry, device source and component starter.
 * Each build starts the components, refreshes the device source and reads the stored device ids.
 * For the INITIALIZE type it also creates an initialize event, records that event's id and time in
 * the store, and embeds the common info and event JSON. Other types, or a JSON failure, yield a
 * model with no timestamp and an empty or partly filled JSON body.
 */
package io.selvedex.sdk.builder;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.core.SessionProvider;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.CommonInfo;
import io.selvedex.sdk.domain.model.DeviceIds;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.RestartModel;
import io.selvedex.sdk.eventqueue.EventRecord;
import io.selvedex.sdk.identifier.ComponentStarter;
import io.selvedex.sdk.identifier.DeviceSource;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RestartModelProvider {

	public String deviceId;
	public RestartModel.Type eventType;
	public DataRegistry store;
	public Context context;
	public DeviceSource provider;
	public ComponentStarter componentStarter;

	public RestartModelProvider(SdkContext components, String deviceId, RestartModel.Type eventType) {
		// If reading the components fails, the failure is only logged. The fields stay null and
		// buildRestartModel then fails on its first call.
		try {
			SdkContext sdkContext = components;
			this.context = sdkContext.getContext();
			this.provider = sdkContext.getDeviceSource();
			this.componentStarter = sdkContext.getComponentStarter();
			this.store = sdkContext.getDataRegistry();
		} catch (Exception e) {
			AbxLog.e("DeleteRestartModelProvider:: ComponentsCanNotCreateException!", true);
		}
		this.deviceId = deviceId;
		this.eventType = eventType;
	}

	public RestartModel buildRestartModel() {
		// The components are started and the device source refreshed before any store read.
		componentStarter.start();
		provider.refresh();

		// The last flag is fixed to false here, instead of the live notification check
		// CommonInfoBuilder makes, and the GAID comes only from the store.
		DeviceIds deviceIds = new DeviceIds(
				store.getString(DataKey.STRING_ADID, null),
				store.getString(DataKey.STRING_GAID, null),
				store.getString(DataKey.STRING_UUID, null),
				store.getString(DataKey.STRING_IDFA, null),
				store.getString(DataKey.STRING_IDFV, null),
				store.getString(DataKey.STRING_IGAW_ID, null),
				store.getString(DataKey.STRING_DFN_ID, null),
				store.getBooleanOrDefault(DataKey.BOOLEAN_AD_ID_OPT_OUT, false),
				store.getString(DataKey.STRING_DEVICE_ID, null),
				store.getString(DataKey.STRING_REGISTRATION_ID, null),
				store.getBooleanOrDefault(DataKey.BOOLEAN_IS_PUSH_ENABLE, false),
				false
		);

		String appKey = store.getString(DataKey.STRING_APPKEY, null);

		JSONObject jsonRestartModel = new JSONObject();
		if (eventType == RestartModel.Type.INITIALIZE) {
			try {
				// One clock reading feeds both the date string and the unique id, so both describe
				// the same instant.
				final long nowMillis = System.currentTimeMillis();
				final String nowDateTime = CommonUtils.getCurrentUTCInDBFormat(nowMillis);
				final String uniqueId = CommonUtils.randomUUIDWithCurrentTime(nowMillis);
				store.putUnit(new DataItem(DataKey.STRING_INIT_RESTART_EVENT_DATETIME, nowDateTime, 5, RestartModelProvider.class.getName(), true));
				// Saved before the event is built, so EventBuilder reads this id as both the
				// first-open id and the open id.
				saveRestartIds(uniqueId);

                EventRecord event = new EventRecord(
                        uniqueId,
                        null,
                        "abx",
                        "",
                        null,
                        0L,
                        0L,
                        1L,
                        1L,
                        nowDateTime);

                CommonInfo commonInfo = new CommonInfoBuilder(store, context, provider).buildCommonInfo();
                // A default SessionProvider supplies the user-property snapshot; building this
                // event can advance the stored order counters, as any other event build can.
                EventBuilder eventBuilder = new EventBuilder(new SessionProvider.Default(), store);
                eventBuilder.event = event;
                EventModel eventModel = eventBuilder.buildEvent();

                jsonRestartModel.put("common", commonInfo.getJson());
				jsonRestartModel.put("evt", eventModel.getJson());

				// Written only after the event is built, so buildEvent sees the earlier stored id
				// when the record has no name.
				store.putUnit(new DataItem(DataKey.STRING_PREV_ID, uniqueId, 5, RestartModelProvider.class.getName(), true));
				return new RestartModel(deviceIds, deviceId, eventType, nowDateTime, jsonRestartModel, appKey);
			} catch (JSONException e) {
				// Store writes made before the failure remain, and the fallback below returns a
				// model with no timestamp.
				AbxLog.e(e, true);
			}
		}
		// Reached for every type other than INITIALIZE, with an empty JSON object.
		return new RestartModel(deviceIds, deviceId, eventType, jsonRestartModel, appKey);
	}

	/**
	 * Sets the first-open id and the open id to the same value.
	 */
	public final void saveRestartIds(String uniqueId) {
		store.putUnit(new DataItem(DataKey.STRING_LAST_FIRSTOPEN_ID, uniqueId, 5, RestartModelProvider.class.getName(), true));
		store.putUnit(new DataItem(DataKey.STRING_LAST_OPEN_ID, uniqueId, 5, RestartModelProvider.class.getName(), true));
	}

}
