package app.callbacks;

import com.elnonor.brix.MainActivity;

import adloader.InterstitialAdLoader;
import adrequest.AdRequestWrapper;
import contract.AdConfig;
import fullscreen.ContentCallback;

/**
 * Follows the shown interstitial: once it is closed (retry(3)) or could not be shown (retry()),
 * the page goes on, and the next ad is loaded as onCreate loads the first.
 */
public final class InterstitialCallback extends ContentCallback {
   public final MainActivity activity;

   public InterstitialCallback(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onAdDismissedFullScreenContent() {
      next(13);
   }

   @Override
   public void onAdFailedToShowFullScreenContent(Object error) {
      next(14);
   }

   private void next(int action) {
      // The used ad is cleared first, so nothing tries to show it again before the next one loads.
      activity.interstitialAd = null;
      activity.webView.post(new ActivityTask(activity, action));
      // Loading again here keeps an interstitial coming for the next showAd.
      InterstitialAdLoader.load(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequestWrapper(new AdConfig(8)), new AdLoadCallback(activity));
   }
}
