// Stand-in for Play Billing's QueryProductDetailsParams.Product builder.
package com.google.android.gms.internal.ads;

public final class he {
    public String a;
    public String b;
}
