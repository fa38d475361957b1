// Stand-in for Play Games' parameterless request.
package com.google.android.gms.internal.ads;

public final class n0_2 {
    public static final n0_2 j = new n0_2();
}
