package app;

import android.content.Context;

import app.callbacks.GamePreferences;

/**
 * The game's preferences as MainActivity hands them to the JavaScript bridge.
 */
public final class ActivityHelper extends GamePreferences {
   /**
    * Opens the same private "game" preferences file as every GamePreferences.
    */
   public ActivityHelper(Context context) {
      super(context);
   }
}
