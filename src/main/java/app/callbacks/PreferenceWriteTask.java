/*
 * Writes one game value to the shared preferences held by GamePreferences. Kind 0 parses the
 * string as an int and stores it under "Coins"; any other kind stores the string unchanged under
 * "sdic" and logs it at error level. Both paths use apply, so the write reaches storage
 * asynchronously.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.util.Log;

import runtime.Checks;

public final class PreferenceWriteTask implements Runnable {
   public final int kind;
   public final GamePreferences preferences;
   public final String value;

   public PreferenceWriteTask(GamePreferences preferences, String value, int kind) {
      this.kind = kind;
      this.preferences = preferences;
      this.value = value;
   }

   @Override
   public void run() {
      int kind = this.kind;
      GamePreferences gamePreferences = this.preferences;
      String value = this.value;
      switch (kind) {
         case 0:
            Checks.checkParameter("$gamePreferences", gamePreferences);
            Checks.checkParameter("$value", value);
            // A non-numeric value such as "12a" throws NumberFormatException here, before the
            // editor is opened, so nothing is written.
            int coins = Integer.parseInt(value);
            SharedPreferences.Editor editor = gamePreferences.sharedPreferences.edit();
            editor.putInt("Coins", coins).apply();
            break;
         default:
            Checks.checkParameter("$gamePreferences", gamePreferences);
            Checks.checkParameter("$value", value);
            gamePreferences.sharedPreferences.edit().putString("sdic", value).apply();
            Log.e("sdic", " " + value);
      }

   }
}
