package io.selvedex.sdk.condition;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.DeleteSyncState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's state checks (paused, stopped, "forget me", delete/restart sync) and the small
 * helpers the launch and config paths share.
 */
public final class ConditionUtils {
    /** Extra that marks a deep link intent as already logged. */
    public static final String DEEPLINK_DONE = "abx:deeplink_done";
    /**
     * Millisecond pattern shared by campaign start and end times, parsed in Locale.US and the
     * default time zone.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    public static boolean isPaused(DataRegistry registry) {
        // Only a stored 1 counts as paused; a missing value or any other value means not paused.
        return registry.getLong(DataKey.LONG_S3_CONFIG_SELVEDEX_PAUSE, 0L) == 1L;
    }

    public static boolean isAllStopped(DataRegistry registry) {
        return registry.getLong(DataKey.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, 0L) == 1L;
    }

    public static boolean isSelvedexPauseOrAllStop(DataRegistry registry) {
        return isPaused(registry) || isAllStopped(registry);
    }

    public static boolean isSdkStopped(DataRegistry registry) {
        return registry.getBooleanOrDefault(DataKey.BOOLEAN_IS_SDK_STOPPED, false);
    }

    public static boolean isGdprSynced(DataRegistry registry) {
        return registry.getLong(DataKey.LONG_GDPR_FORGETME_SERVER_SYNC, 0L) == 1L;
    }

    /** Whether "forget me" is set; while it is not synced yet, onNotSynced runs. */
    public static boolean isGdprForgetMe(DataRegistry registry, Runnable onNotSynced) {
        // Forget me is set only when the stored value is exactly 1.
        if (registry.getLong(DataKey.LONG_GDPR_FORGETME, 0L) != 1L) {
            return false;
        }
        if (!isGdprSynced(registry)) {
            // Runs on every check made while unsynced, not only once.
            onNotSynced.run();
        }
        return true;
    }

    /** Paused or all-stopped by the remote config, forgotten, or stopped by a delete request. */
    public static boolean isSdkDisabled(DataRegistry registry, Runnable onGdprNotSynced) {
        // Because || stops early, onGdprNotSynced runs only when pause and all-stop are both off.
        return isSelvedexPauseOrAllStop(registry) || isGdprForgetMe(registry, onGdprNotSynced) || isSdkStopped(registry);
    }

    /**
     * NORMAL until a delete or restart request has run; then whether the SDK is stopped (delete)
     * or running again (restart), and whether the server has the request.
     */
    public static DeleteSyncState getDeleteSyncState(DataRegistry registry) {
        Boolean stopped = registry.getBooleanOrNull(DataKey.BOOLEAN_IS_SDK_STOPPED);
        Boolean synced = registry.getBooleanOrNull(DataKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC);
        // Either flag missing means no delete or restart request has been stored.
        if (stopped == null || synced == null) {
            return DeleteSyncState.NORMAL;
        }
        if (stopped) {
            return synced ? DeleteSyncState.DELETE_SYNCED : DeleteSyncState.DELETE_NOT_SYNCED;
        }
        return synced ? DeleteSyncState.INIT_RESTART_NOT_SYNCED : DeleteSyncState.INIT_RESTART_SYNCED;
    }

    /** A stored stop flag without its sync flag counts as not synced. */
    public static void refreshDeleteSyncState(DataRegistry registry) {
        Boolean stopped = registry.getBooleanOrNull(DataKey.BOOLEAN_IS_SDK_STOPPED);
        // Writes the sync flag as !stopped, and only when no sync flag exists; an existing one is
        // never overwritten.
        if (stopped != null && registry.getBooleanOrNull(DataKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC) == null) {
            registry.putUnit(new io.selvedex.sdk.data.DataItem(DataKey.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC, !stopped, 5, ConditionUtils.class.getName(), true));
        }
    }

    public static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        // No activity manager or no process list reads as background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only this package's own process is considered, and the first match decides.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts; a visible but lower importance reads as
                // background.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Whether the device has a network to send on. */
    public static boolean isEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager or no active network leaves the capabilities null, so the result is false.
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        // Checks only that the network claims internet access, not that the access is validated.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static String formatCurrentDate(String pattern) {
        // Locale.US keeps the digits and names fixed whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** A remote config value as it is looked up in ConfigValues. */
    public static String convertConfigValue(String value) {
        return value;
    }

    public static long toUnsigned(byte value) {
        // Masks off sign extension: byte -1 gives 255, not -1.
        return value & 0xffL;
    }

    /** Milliseconds of a campaign start, or 0 when it can't be read. */
    public static long toStartDateTimeMillis(String dateTime) {
        // Null text throws NullPointerException from parse, which is caught, so null and
        // unreadable text both give 0.
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTime).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }

    /** Milliseconds of a campaign end, 0 when there is none, or -1 when it can't be read. */
    public static long toEndDateTimeMillis(String dateTime) {
        // Unlike the start, an empty end means there is none and gives 0; only a non-empty value
        // that can't be read gives -1.
        if (dateTime == null || dateTime.isEmpty()) {
            return 0L;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTime).getTime();
        } catch (ParseException e) {
            return -1L;
        }
    }

    public static boolean isDeeplinkIntent(Intent intent, DataRegistry registry) {
        // The DEEPLINK_DONE extra stops the same intent from being logged again on a later resume.
        return intent != null && intent.getData() != null && !intent.getBooleanExtra(DEEPLINK_DONE, false);
    }

    public static boolean isDeeplinkActivity(Activity activity, DataRegistry registry) {
        return activity != null && isDeeplinkIntent(activity.getIntent(), registry);
    }

    /** The activity's deep link, or null once it has been logged unless includeDone. */
    public static Uri getDeeplinkUri(Activity activity, boolean onlyNew) {
        Intent intent = activity == null ? null : activity.getIntent();
        // With onlyNew, a link already marked done yields null; without it, the link is returned
        // either way.
        if (intent == null || (onlyNew && intent.getBooleanExtra(DEEPLINK_DONE, false))) {
            return null;
        }
        return intent.getData();
    }

    public static Map<String, Object> getQueryParameters(String url) {
        // For a repeated name, only the first value is kept. A URL without a query gives an empty
        // map. An opaque URI makes getQueryParameterNames throw.
        Map<String, Object> parameters = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            parameters.put(name, uri.getQueryParameter(name));
        }
        return parameters;
    }

    /** Marks the activity's deep link as logged, so a later resume does not log it again. */
    public static void completeOpen(Activity activity, String appKey) {
        if (activity != null && activity.getIntent() != null) {
            // The intent is marked in place, so a later intent set on the activity arrives
            // unmarked and is logged.
            activity.getIntent().putExtra(DEEPLINK_DONE, true);
        }
    }
}
