package app.callbacks;

/**
 * ResultTask under the name BillingSignInHandler uses.
 */
public final class ResultCallbackWrapper extends ResultTask {
   /**
    * A SignInCallback is a LeaderboardCallback, so ResultTask takes it unchanged.
    */
   public ResultCallbackWrapper(SignInCallback callback, int variant) {
      super(callback, variant);
   }
}
