// Stand-in for Google Mobile Ads' InterstitialAd: a load answers on the main thread with a plain
// placeholder ad, or with an error when a test has set failLoads.
package adloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.ads.l11;
import com.google.android.gms.internal.ads.mj;

import adload.LoadError;
import adrequest.AdRequestWrapper;
import fullscreen.FullScreenAd;

public abstract class InterstitialAdLoader extends FullScreenAd {
    public static boolean failLoads;

    /**
     * Unlike InterstitialAd, nothing is requested; the answer always comes on a later main-looper
     * turn.
     */
    public static void load(Context context, String adUnitId, AdRequestWrapper request, l11 callback) {
        boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                callback.p(new LoadError("No fill."));
            } else {
                callback.q(new mj(adUnitId));
            }
        });
    }
}
