/*
 * Reads device and app facts from Android and writes each one into the DataRegistry through put.
 * prepare writes the fixed facts and then calls refresh, so one prepare also fills in the changing
 * facts; refresh can also be called on its own. load runs the advertising-id update on a separate
 * thread and tells the listener when it is done.
 */
package io.selvedex.sdk.identifier;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.controller.ProviderInitializer;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Writes the device's and the app's facts into the registry: fixed ones once (prepare), the ones
 * that change on each common-info build (refresh), and the ids (load, or refresh after a reset).
 */
public class DeviceSource extends BaseSender {
    public static final String SDK_VERSION = "2.4.0.3";
    public final Context context;
    public Object eventProcessor;

    public DeviceSource(Context context, DataRegistry dispatcher, Object eventProcessor) {
        super(dispatcher);
        this.context = context;
        this.eventProcessor = eventProcessor;
    }

    /**
     * Every value is stored as a DataItem with the same 5, this class's name and true, whatever
     * the key.
     */
    private void put(DataKey key, Object value) {
        dispatcher.putUnit(new DataItem(key, value, 5, DeviceSource.class.getName(), true));
    }

    public void prepare() {
        // The UUID is written only when absent, so prepare and reset keep an existing one.
        if (dispatcher.getString(DataKey.STRING_UUID, null) == null) {
            put(DataKey.STRING_UUID, UUID.randomUUID().toString());
        }
        put(DataKey.STRING_OS, "Android " + Build.VERSION.RELEASE);
        put(DataKey.STRING_MODEL, Build.MODEL);
        put(DataKey.STRING_VENDOR, Build.MANUFACTURER);
        put(DataKey.STRING_PLATFORM, "android");
        put(DataKey.STRING_PACKAGE_NAME, context.getPackageName());
        put(DataKey.STRING_API_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        put(DataKey.STRING_SDK_VERSION, SDK_VERSION);
        put(DataKey.STRING_INSTALLER, context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            put(DataKey.STRING_APP_VERSION, info.versionName);
            put(DataKey.STRING_BUILD_ID, String.valueOf(info.getLongVersionCode()));
        } catch (Exception e) {
            put(DataKey.STRING_APP_VERSION, null);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        put(DataKey.STRING_RESOLUTION, metrics.widthPixels + "x" + metrics.heightPixels);
        // The UUID exists by this point, so this refresh never takes its id-regeneration branch;
        // advertising ids come from load instead.
        refresh();
    }

    /** Writes the device's facts again, as after a restart. */
    public void reset() {
        prepare();
    }

    /** The facts that change while the app runs, and the ids again once a reset has cleared them. */
    public void refresh() {
        // A missing UUID here means it was cleared after prepare. A new UUID is written, and the
        // advertising ids are fetched and updated on the calling thread, with a listener that does
        // nothing.
        if (dispatcher.getString(DataKey.STRING_UUID, null) == null) {
            put(DataKey.STRING_UUID, UUID.randomUUID().toString());
            new AdIdUpdater(this, new ProviderInitializer(this) {
                @Override
                public void onLoaded() {
                }
            }).updateAdIdentifiers(AdIdFetcher.fetch(context));
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        put(DataKey.STRING_CARRIER, telephony == null ? null : telephony.getNetworkOperatorName());
        put(DataKey.STRING_NETWORK, ConditionUtils.isEnabled(context) ? "connected" : "none");
        put(DataKey.STRING_LANGUAGE, CommonUtils.getLanguage(context));
        put(DataKey.STRING_COUNTRY, Locale.getDefault().getCountry());
        // Whole hours, truncated toward zero and including daylight saving at this instant.
        // UTC+5:30 gives 19800000 / 3600000 = 5, and UTC-3:30 gives -3.
        put(DataKey.INT_TIME_ZONE_OFFSET, TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
        put(DataKey.INT_DEVICE_TIME_TYPE, android.text.format.DateFormat.is24HourFormat(context) ? 24 : 12);
        put(DataKey.BOOLEAN_IS_PORTRAIT, context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
        // A null receiver returns the last sticky battery broadcast without registering anything.
        // When there is none, both battery keys keep their previous values.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // The level as a percent of scale: level 37 on scale 50 gives 37 * 100 / 50 = 74. A
            // scale of 0 or below gives 0.
            put(DataKey.INT_BATT_L, scale <= 0 ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
            put(DataKey.BOOLEAN_BATT_C, battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
        }
    }

    /** Reads the advertising id on a worker thread, updates the ids, then tells the listener. */
    public void load(SettingsProvider listener) {
        new Thread(() -> {
            new AdIdUpdater(this, listener).updateAdIdentifiers(AdIdFetcher.fetch(context));
            // Runs after the update even when the advertising id couldn't be read, because fetch
            // then returns an info with a null id instead of throwing.
            listener.onLoaded();
        }, "selvedex-ids").start();
    }

    public boolean hasValidAdId(AdIdFetcher.AdIdInfo info) {
        // The id counts as valid only when it is non-empty, is not the all-zero id, and the user
        // has not opted out.
        return !CommonUtils.isNullOrEmpty(info.id) && !"00000000-0000-0000-0000-000000000000".equals(info.id) && !info.optOut;
    }
}
