// Stand-in for a Google Mobile Ads flag with its value.
package com.google.android.gms.internal.ads;

public final class AdsFlag {
    private final Object value;

    public AdsFlag(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
