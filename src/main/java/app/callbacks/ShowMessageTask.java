/*
 * Connects the sign-in client, ignoring any failure, then attaches a DelayedMessageTask that holds
 * the text, the activity and the duration to the authentication check. run never reads durationMs
 * itself; it only passes the value on to DelayedMessageTask.
 */
package app.callbacks;

import com.elnonor.brix.MainActivity;

import games.GamesClients;
import runtime.Checks;
import signin.SignInClient;

public final class ShowMessageTask implements Runnable {
   public final MainActivity activity;
   public final String text;
   public final long durationMs;

   public ShowMessageTask(MainActivity activity, String text, long durationMs) {
      this.activity = activity;
      this.text = text;
      this.durationMs = durationMs;
   }

   @Override
   public void run() {
      MainActivity mainActivity = this.activity;
      Checks.checkParameter("this$0", mainActivity);
      String text = this.text;
      Checks.checkParameter("$text", text);
      SignInClient signInClient = GamesClients.signInClient();

      try {
         signInClient.connect();
      } catch (Exception ignored) {
      }

      signInClient.isAuthenticated().addOnCompleteListener(new DelayedMessageTask(this.durationMs, text, mainActivity));
   }
}
