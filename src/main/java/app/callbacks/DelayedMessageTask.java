/*
 * Waits on an authentication operation and, only when it succeeded with an authenticated result,
 * maps the text to one of three leaderboard string resources and passes the resolved id, paired
 * with the stored value, to the leaderboards client. A failed or unauthenticated operation, or
 * text outside the three cases, ends the call with nothing submitted.
 */
package app.callbacks;

import com.elnonor.brix.MainActivity;

import auth.AuthResult;
import clients.ClientCaller;
import games.GamesClients;
import runtime.Checks;
import tasks.CompleteListener;
import tasks.Operation;
import androidx.core.util.Pair;

/**
 * Once signed in, submits the score to the leaderboard that the text picks ("0", "1", "2": normal,
 * hard, stack).
 */
public final class DelayedMessageTask implements CompleteListener {
   /**
    * This value is the second element of the pair, beside the leaderboard id.
    */
   public final long durationMs;
   public final String text;
   public final MainActivity activity;

   public DelayedMessageTask(long durationMs, String text, MainActivity activity) {
      this.durationMs = durationMs;
      this.text = text;
      this.activity = activity;
   }

   @Override
   public void onAuthTaskComplete(Operation task) {
      Checks.checkParameter("isAuthenticatedTask", task);
      // The short-circuit reads getResult only once the operation succeeded.
      if (!task.isSuccessful() || !((AuthResult) task.getResult()).authenticated) {
         return;
      }
      int leaderboard;
      switch (text) {
         case "0":
            leaderboard = com.elnonor.brix.R.string.leaderboard_noraml;
            break;
         case "1":
            leaderboard = com.elnonor.brix.R.string.leaderboard_hard;
            break;
         case "2":
            leaderboard = com.elnonor.brix.R.string.leaderboard_stack;
            break;
         // Any other text, such as "3", submits nothing.
         default:
            return;
      }
      ((ClientCaller) GamesClients.leaderboardsClient().value).call(new Pair(activity.getString(leaderboard), durationMs));
   }
}
