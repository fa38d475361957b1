package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's stored values ("Coins", "sdic"), in the app's private preferences.
 */
public class GamePreferences {
   public final SharedPreferences sharedPreferences;

   public GamePreferences(Context context) {
      // MODE_PRIVATE makes the "game" file readable only by this app.
      this.sharedPreferences = context.getSharedPreferences("game", Context.MODE_PRIVATE);
   }
}
