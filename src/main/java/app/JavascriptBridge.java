package app;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.elnonor.brix.MainActivity;

import app.callbacks.ActivityTask;
import app.callbacks.PreferenceWriteTask;
import app.callbacks.ShowMessageTask;
import app.callbacks.TextTask;

/**
 * The page's "Android" object. Each method runs on the WebView's bridge thread and posts its task
 * to the UI thread through the WebView, as MainActivity does.
 */
public final class JavascriptBridge {
   public final ActivityHelper preferences;
   public final MainActivity activity;

   /**
    * The context is not kept; the preferences and the activity are all the bridge holds.
    */
   public JavascriptBridge(Context context, ActivityHelper preferences, MainActivity activity) {
      this.preferences = preferences;
      this.activity = activity;
   }

   /**
    * Every bridge call goes through here so that its task runs on the UI thread, not on the bridge
    * thread.
    */
   private void post(Runnable task) {
      activity.webView.post(task);
   }

   @JavascriptInterface
   public void showAd() {
      // The action numbers passed to ActivityTask must stay in step with the actions ActivityTask
      // handles.
      post(new ActivityTask(activity, 5));
   }

   @JavascriptInterface
   public void buyNoAds() {
      post(new ActivityTask(activity, 7));
   }

   /** "0" checks quietly at start; any other text restores at the player's request. */
   @JavascriptInterface
   public void checkPurchases(String text) {
      // The first argument is the only thing that tells these three TextTask calls apart.
      post(new TextTask(0, activity, text));
   }

   @JavascriptInterface
   public void gamesCall(String text) {
      post(new TextTask(1, activity, text));
   }

   /** "0", "1" or "2": the normal, hard or stack leaderboard. */
   @JavascriptInterface
   public void showLeaderboard(String which) {
      post(new TextTask(2, activity, which));
   }

   @JavascriptInterface
   public void submitScore(String which, long score) {
      post(new ShowMessageTask(activity, which, score));
   }

   @JavascriptInterface
   public void showGames() {
      post(new ActivityTask(activity, 4));
   }

   @JavascriptInterface
   public void openInstagram() {
      post(new ActivityTask(activity, 6));
   }

   @JavascriptInterface
   public void openStore() {
      post(new ActivityTask(activity, 8));
   }

   @JavascriptInterface
   public void fullScreen() {
      post(new ActivityTask(activity, 9));
   }

   @JavascriptInterface
   public void saveCoins(String value) {
      // The index is the only difference between saveCoins and saveSdic.
      post(new PreferenceWriteTask(preferences, value, 0));
   }

   @JavascriptInterface
   public void saveSdic(String value) {
      post(new PreferenceWriteTask(preferences, value, 1));
   }
}
