// Stand-in for Google Mobile Ads' initialization flags: initialization runs on the calling thread.
package com.google.android.gms.internal.ads;

public final class AdsFlags {
    public static final AdsFlag INIT_ON_BACKGROUND = new AdsFlag(Boolean.FALSE);
    public static final AdsFlag INIT_ON_SECONDARY = new AdsFlag(Boolean.FALSE);
}
