/*
 * Builds an ActionHistoryModel from the stored app key and ADID, a user id taken from user
 * properties, and common device and app info. build assembles CommonInfo first, then resolves the
 * id type and id, and validates only after that, so CommonInfoBuilder's side effects still happen
 * when build throws. The two static helpers are the mapping steps of the user-id lookup chain.
 */
package io.selvedex.sdk.builder;

import android.content.Context;

import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.core.UserPropertyManager;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.ActionHistoryModel;
import io.selvedex.sdk.domain.model.ActionHistoryError;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.CommonInfo;
import io.selvedex.sdk.identifier.DeviceSource;
import io.selvedex.sdk.data.DataKey;
import support.Messages;

public class ActionHistoryBuilder {

    public final DataRegistry store;
    public final Context context;
    public final DeviceSource provider;
    public final SdkContext components;
    /**
     * Not final: when it starts as null, the first build call stores the type it chose, so later
     * calls on the same builder reuse that type.
     */
    public ActionHistoryIdType idType;
    public final String label;
    public final long sequence;

    public ActionHistoryBuilder(
			DataRegistry store,
			Context context,
			DeviceSource provider,
			SdkContext components,
			ActionHistoryIdType idType,
			String label,
			long sequence) {
        this.store = store;
        this.context = context;
        this.provider = provider;
        this.components = components;
        this.idType = idType;
        this.label = label;
        this.sequence = sequence;
    }

    public ActionHistoryModel build() {
		CommonInfoBuilder cBuilder = new CommonInfoBuilder(store, context, provider);

		CommonInfo commonInfo = cBuilder.buildCommonInfo();
		String appKey = store.getString(DataKey.STRING_APPKEY, null);
		String adid = store.getString(DataKey.STRING_ADID, null);

		// The lookup result is mapped to its user_id property and then stripped; when the chain
		// yields nothing, the user id is null.
		String userId = Messages
				.of(components, components, 10)
				.map(ActionHistoryBuilder::userIdFromPayload)
				.map(ActionHistoryBuilder::stripStringPrefix)
				.orElse(null);

        // With no type given, a present user id wins: a userId of "abc" selects USER_ID, and a
        // null userId selects ADID.
        if (idType == null) {
            idType = userId != null ? ActionHistoryIdType.USER_ID : ActionHistoryIdType.ADID;
        }

        String id = (idType == ActionHistoryIdType.ADID)
                ? adid
                : userId;

		// The app key is checked before the id, so when both are missing the error reports the
		// missing app key.
		if (appKey == null) {
			throw new RuntimeException(ActionHistoryError.NO_APPKEY_ERROR.getErrorMessage());
		}
		if (id == null) {
			throw new RuntimeException(ActionHistoryError.NULL_ID_ERROR.getErrorMessage());
		}

		return new ActionHistoryModel(
				idType,
				appKey,
				id,
				label,
				sequence,
				commonInfo
		);
	}

	/**
	 * Reads the user_id entry and casts it to String; a value of any other type throws
	 * ClassCastException.
	 */
	public static String userIdFromPayload(UserPropertyManager payload) {
		return (String) payload.properties.get("user_id");
	}

	/**
	 * Removes every occurrence of "string:", not only a leading one: "string:u1" becomes "u1".
	 */
	public static String stripStringPrefix(String data) {
		return data.replace("string:", "");
	}

}
