/*
 * Builds a PushActionHistoryListModel that carries the given ids and the current CommonInfo. A
 * user id is looked up only when the id type is USER_ID, using the same user_id lookup and
 * "string:" stripping as the static helpers here. The paging values in the model are constants:
 * zeros and false.
 */
package io.selvedex.sdk.builder;

import android.content.Context;

import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.core.UserPropertyManager;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.PushActionHistoryListModel;
import io.selvedex.sdk.domain.model.CommonInfo;
import io.selvedex.sdk.identifier.DeviceSource;
import support.Messages;

import java.util.List;

public class ActionHistoryListBuilder {

	public final DataRegistry store;
	public final Context context;
	public final DeviceSource provider;
	public final SdkContext components;
	/**
	 * Final here, unlike in ActionHistoryBuilder, so a null idType stays null and skips the
	 * user-id lookup.
	 */
	public final ActionHistoryIdType idType;
	public final List<String> ids;


	public ActionHistoryListBuilder(
			DataRegistry store,
			Context context,
			DeviceSource provider,
			SdkContext components,
			ActionHistoryIdType idType,
			List<String> ids,
			int pageCount,
			int totalCount,
			long offset) {
		this.store = store;
		this.context = context;
		this.provider = provider;
		this.components = components;
		this.idType = idType;
		this.ids = ids;
	}

	public PushActionHistoryListModel build() {
		CommonInfoBuilder cBuilder = new CommonInfoBuilder(store, context, provider);

		// Any id type other than USER_ID, null included, leaves the user id null without calling
		// Messages.of.
		String userId = (idType == ActionHistoryIdType.USER_ID) ? Messages
				.of(components, components, 11)
				.map(ActionHistoryListBuilder::userIdFromPayload)
				.map(ActionHistoryListBuilder::stripStringPrefix)
				.orElse(null)
				: null;

		// Built after the user-id lookup; each call refreshes the device source and notifies the
		// push-state observers.
		CommonInfo commonInfo = cBuilder.buildCommonInfo();

		return new PushActionHistoryListModel(
				commonInfo,
				ids,
				0,
				0,
				0L,
				0L,
				false,
				userId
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
