package app.callbacks;

import tasks.SuccessListener;

/**
 * Hands a successful games call's result to its callback.
 */
public class ResultTask implements SuccessListener {
   public final LeaderboardCallback callback;
   public final int variant;

   public ResultTask(LeaderboardCallback callback, int variant) {
      this.callback = callback;
      this.variant = variant;
   }

   @Override
   public void onSuccess(Object result) {
      // The result is passed on uncast; LeaderboardCallback casts it to an Intent.
      callback.invoke(result);
   }
}
