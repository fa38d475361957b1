// Stand-in for Play Billing's log, under R8's name.
package com.google.android.gms.internal.play_billing;

public final class p_2 extends BillingLog {
    public static void e(String tag, String message) {
        log(tag, message);
    }
}
