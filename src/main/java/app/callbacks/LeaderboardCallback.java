package app.callbacks;

import android.content.Intent;

import com.elnonor.brix.MainActivity;

/**
 * Starts a games screen's intent: variant 0 the games screen, 1 to 3 the normal, hard and stack
 * leaderboards.
 */
public class LeaderboardCallback {
   public final MainActivity activity;
   public final int variant;

   public LeaderboardCallback(MainActivity activity, int variant) {
      this.activity = activity;
      this.variant = variant;
   }

   public void invoke(Object intent) {
      // Only the games screen (variant 0) uses purchaseRequestCode; every leaderboard variant uses
      // signInRequestCode.
      activity.startActivityForResult((Intent) intent, variant == 0 ? activity.purchaseRequestCode : activity.signInRequestCode);
   }
}
