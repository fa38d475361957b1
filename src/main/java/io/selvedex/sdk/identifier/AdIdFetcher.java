package io.selvedex.sdk.identifier;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.selvedex.sdk.component.AbxLog;

/**
 * Reads the advertising id and the opt-out choice.
 */
public final class AdIdFetcher {
    public static class AdIdInfo {
        public final String id;
        public final boolean optOut;

        public AdIdInfo(String id, boolean optOut) {
            this.id = id;
            this.optOut = optOut;
        }
    }

    /** An empty id when the advertising id can't be read. */
    public static AdIdInfo fetch(Context context) {
        try {
            // This call blocks while Play services answers; DeviceSource.load runs it on its own
            // thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return new AdIdInfo(info.getId(), info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            AbxLog.w("advertising id unavailable: " + e, true);
            return new AdIdInfo(null, false);
        }
    }
}
