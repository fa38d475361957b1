/*
 * Builds an InAppMessageRequest from CommonInfo, the stored message checksum, the given messages
 * array and a fixed description of supported display types. The stored fetch mode decides whether
 * a user id is looked up; in any other mode the user id stays null. The static helpers are the
 * mapping steps of that lookup.
 */
package io.selvedex.sdk.builder;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.core.UserPropertyManager;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.CommonInfo;
import io.selvedex.sdk.domain.model.DfnInAppMessageFetchMode;
import io.selvedex.sdk.domain.model.InAppMessageRequest;
import io.selvedex.sdk.identifier.DeviceSource;
import io.selvedex.sdk.data.DataKey;
import support.Messages;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppMessageBuilder {
	public final DataRegistry store;
	public final Context context;
	public final DeviceSource provider;
	public final SdkContext components;

	/**
	 * Placed into the request as given.
	 */
	public final JSONArray messages;

	public InAppMessageBuilder(
			DataRegistry store,
			Context context,
			DeviceSource provider,
			SdkContext components,
			JSONArray messages) {
		this.store = store;
		this.context = context;
		this.provider = provider;
		this.components = components;
		this.messages = messages;
	}

	public InAppMessageRequest buildInAppMessage() {
		// A missing fetch mode is read as -1 and converted by
		// DfnInAppMessageFetchMode.fromInteger.
		DfnInAppMessageFetchMode dfnInAppMessageFetchMode = DfnInAppMessageFetchMode.fromInteger(store.getInt(DataKey.INT_IN_APP_MESSAGE_FETCH_MODE_VALUE, -1));
		String userId = null;
		// Only USER_ID mode triggers the user-id lookup; any other mode leaves userId null.
		if (dfnInAppMessageFetchMode == DfnInAppMessageFetchMode.USER_ID) {
			userId = Messages
					.of(components, components, 12)
					.map(InAppMessageBuilder::userIdFromPayload)
					.map(InAppMessageBuilder::stripStringPrefix)
					.orElse(null);
		}
		// Built after the lookup; each call refreshes the device source and notifies the
		// push-state observers.
		CommonInfo commonInfo = new CommonInfoBuilder(store, context, provider).buildCommonInfo();
		// Defaults to an empty string when no checksum is stored.
		String inAppMessageCheckSum = store.getString(DataKey.STRING_IN_APP_MESSAGE_CHECKSUM, "");
		JSONArray messages = this.messages;
		JSONObject displayTypes = new JSONObject();
		JSONArray fullScreenMessageTypes = new JSONArray();
		JSONArray modalMessageTypes = new JSONArray();
		JSONArray stickyBannerMessageTypes = new JSONArray();

		// The request lists only these layout and display-type combinations: three for
		// full_screen, three for modal and one for sticky_banner.
		fullScreenMessageTypes.put("image");
		fullScreenMessageTypes.put("image_and_text");
		fullScreenMessageTypes.put("scrollable_image");

		modalMessageTypes.put("image");
		modalMessageTypes.put("image_and_text");
		modalMessageTypes.put("text");

		stickyBannerMessageTypes.put("image_and_text");

		// On failure the exception is logged, and the partly filled object is still returned in
		// the request.
		try {
			displayTypes.put("full_screen", fullScreenMessageTypes);
			displayTypes.put("modal", modalMessageTypes);
			displayTypes.put("sticky_banner", stickyBannerMessageTypes);
		} catch (Exception e) {
			AbxLog.e(e, true);
		}

		return new InAppMessageRequest(
				commonInfo,
				inAppMessageCheckSum,
				userId,
				messages,
				displayTypes
		);
	}

	/**
	 * Casts the user_id entry to String; a value of another type throws ClassCastException.
	 */
	public static String userIdFromPayload(UserPropertyManager payload) {
		return (String) payload.properties.get("user_id");
	}

	/**
	 * Removes every "string:" in the value: "string:u1" becomes "u1".
	 */
	public static String stripStringPrefix(String data) {
		return data.replace("string:", "");
	}
}
