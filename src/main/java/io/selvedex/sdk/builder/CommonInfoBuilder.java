/*
 * Collects device identifiers, device details and app metadata, mostly from the DataRegistry, into
 * one CommonInfo snapshot. buildCommonInfo refreshes the DeviceSource first, checks the live
 * notification state, and hands that state to every observer registered in ObserverHub before it
 * assembles the rest. A GAID declared in the app manifest under SelvedexQaGaid takes precedence
 * over the stored GAID. The other builders in this package each create a new CommonInfoBuilder per
 * request and call buildCommonInfo once.
 */
package io.selvedex.sdk.builder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.core.ObserverHub;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.CommonInfo;
import io.selvedex.sdk.domain.model.DeviceIds;
import io.selvedex.sdk.domain.model.DeviceInfo;
import io.selvedex.sdk.identifier.DeviceSource;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.List;

public class CommonInfoBuilder {

	public DataRegistry store;
	public Context context;
	public DeviceSource provider;

	public CommonInfoBuilder(DataRegistry store, Context context, DeviceSource provider) {
		this.store = store;
		this.context = context;
		this.provider = provider;
	}

	/**
	 * Returns true only when notifications are enabled for the app and, on Android O and later, at
	 * least one notification channel exists; below O the app-level switch alone decides. Any
	 * exception, such as a null NotificationManager, is logged and yields false.
	 */
	public final boolean isNotificationEnabled(Context context) {
		try {
			int sdkVersion = Build.VERSION.SDK_INT;
			NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (!notificationManager.areNotificationsEnabled()) return false;
			if (sdkVersion < Build.VERSION_CODES.O) return true;
			List<NotificationChannel> notificationChannelList =
					notificationManager.getNotificationChannels();
			// On O and later, an app with no channels counts as off even when its app-level switch
			// is on.
			return notificationChannelList.size() != 0;
		} catch (Exception e) {
			AbxLog.e(e, true);
		}
		return false;
	}

	/**
	 * Reads the "SelvedexQaGaid" manifest meta-data entry. Null when the entry is absent or the
	 * lookup fails, including when the app has no meta-data bundle.
	 */
	public final String readQaGaid(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			return bundle.getString("SelvedexQaGaid");
		} catch (Exception e) {
			AbxLog.e(e, true);
		}
		return null;
	}

	public CommonInfo buildCommonInfo() {
		// Runs before any store read in this method.
		provider.refresh();

		// Queried live, not from the store; the same value goes into DeviceIds and to the
		// observers.
		boolean isPushNotificationOn = isNotificationEnabled(context);

		// A non-null manifest QA value replaces the stored GAID; otherwise the stored GAID, or
		// null, is used. Missing boolean flags default to false.
		DeviceIds deviceIds = new DeviceIds(
				store.getString(DataKey.STRING_ADID, null),
				readQaGaid(context) != null
						? readQaGaid(context)
						: store.getString(DataKey.STRING_GAID, null),
				store.getString(DataKey.STRING_UUID, null),
				store.getString(DataKey.STRING_IDFA, null),
				store.getString(DataKey.STRING_IDFV, null),
				store.getString(DataKey.STRING_IGAW_ID, null),
				store.getString(DataKey.STRING_DFN_ID, null),
				store.getBooleanOrDefault(DataKey.BOOLEAN_AD_ID_OPT_OUT, false),
				store.getString(DataKey.STRING_DEVICE_ID, null),
				store.getString(DataKey.STRING_REGISTRATION_ID, null),
				store.getBooleanOrDefault(DataKey.BOOLEAN_IS_PUSH_ENABLE, false),
				isPushNotificationOn
		);

		// Each call sends the current notification state to every observer in the ObserverHub
		// singleton, so any build also broadcasts that state.
		for (IObserver<Boolean> observer : ObserverHub.Holder.instance.observers) {
			observer.update(isPushNotificationOn);
		}

		// Missing ints default to 0 and missing booleans to false, so an absent value looks the
		// same as a real zero or false.
		DeviceInfo deviceInfo = new DeviceInfo(
				store.getString(DataKey.STRING_OS, null),
				store.getString(DataKey.STRING_MODEL, null),
				store.getString(DataKey.STRING_VENDOR, null),
				store.getString(DataKey.STRING_RESOLUTION, null),
				store.getString(DataKey.STRING_PLATFORM, null),
				store.getString(DataKey.STRING_CARRIER, null),
				store.getInt(DataKey.INT_TIME_ZONE_OFFSET, 0),
				store.getInt(DataKey.INT_DEVICE_TIME_TYPE, 0),
				store.getBooleanOrDefault(DataKey.BOOLEAN_IS_WIFI_ONLY, false),
				store.getBooleanOrDefault(DataKey.BOOLEAN_IS_PORTRAIT, false),
				store.getString(DataKey.STRING_NETWORK, null),
				store.getString(DataKey.STRING_LANGUAGE, null),
				store.getString(DataKey.STRING_COUNTRY, null),
				store.getInt(DataKey.INT_BATT_L, 0),
				store.getBooleanOrDefault(DataKey.BOOLEAN_BATT_C, false)
		);

		// The timestamp is taken at build time, after the reads above.
		return new CommonInfo(
				CommonUtils.getCurrentUTCInDBFormat(),
				deviceIds,
				deviceInfo,
				store.getString(DataKey.STRING_PACKAGE_NAME, null),
				store.getString(DataKey.STRING_APPKEY, null),
				store.getString(DataKey.STRING_API_VERSION, null),
				store.getString(DataKey.STRING_SDK_VERSION, null),
				store.getString(DataKey.STRING_INSTALLER, null),
				store.getString(DataKey.STRING_APP_VERSION, null),
				store.getString(DataKey.STRING_BUILD_ID, null)
		);
	}

}
