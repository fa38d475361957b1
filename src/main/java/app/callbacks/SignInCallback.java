package app.callbacks;

import com.elnonor.brix.MainActivity;

/**
 * LeaderboardCallback under the name BillingSignInHandler uses for the games screen.
 */
public final class SignInCallback extends LeaderboardCallback {
   /**
    * Adds nothing; the variant still picks the request code in LeaderboardCallback.
    */
   public SignInCallback(MainActivity activity, int variant) {
      super(activity, variant);
   }
}
