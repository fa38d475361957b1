/*
 * Receives the outcome of an interstitial ad load and stores the loaded ad in the activity's
 * interstitialAd field, which ActivityTask action 5 reads before showing. A failed load clears the
 * field, so that action then falls back to calling retry(2) in the page.
 */
package app.callbacks;

import com.elnonor.brix.MainActivity;
import com.google.android.gms.internal.ads.l11;

import adload.LoadError;
import fullscreen.FullScreenAd;

public final class AdLoadCallback extends l11 {
   public final MainActivity activity;

   public AdLoadCallback(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void p(LoadError error) {
      this.activity.interstitialAd = null;
   }

   @Override
   public void q(Object ad) {
      FullScreenAd loadedAd = (FullScreenAd)ad;
      this.activity.interstitialAd = loadedAd;
   }
}
