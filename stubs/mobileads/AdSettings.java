// Stand-in for Google Mobile Ads' flag reader: each flag reads its own value.
package mobileads;

import com.google.android.gms.internal.ads.AdsFlag;

public final class AdSettings {
    public static final AdSettings INSTANCE = new AdSettings();
    public final AdSettings flagReader = this;

    public Object read(AdsFlag flag) {
        return flag.getValue();
    }
}
