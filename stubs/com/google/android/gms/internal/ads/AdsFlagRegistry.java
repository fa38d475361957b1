// Stand-in for Google Mobile Ads' flag registry.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class AdsFlagRegistry {
    public static final AdsFlag INIT_OFF_MAIN_THREAD = new AdsFlag(Boolean.FALSE);

    public static void initialize(Context context) {
    }
}
