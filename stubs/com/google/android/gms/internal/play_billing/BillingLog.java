// Stand-in for Play Billing's log and bundle reader.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

public class BillingLog {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static int getResponseCode(Bundle bundle, String tag) {
        // A missing code gives 6 here; Play Billing assumes 0, OK.
        return bundle == null ? 6 : bundle.getInt("RESPONSE_CODE", 6);
    }

    public static String getDebugMessage(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
