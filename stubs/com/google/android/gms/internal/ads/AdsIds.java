// Stand-in for Play Games' parameterless request, under the name BillingSignInHandler uses.
package com.google.android.gms.internal.ads;

public final class AdsIds {
    public static final Object CLIENT_ID = n0_2.j;
}
