package compat;

import android.view.WindowInsetsController;

/**
 * InsetsCompat under the names that MainActivity calls.
 */
public final class WindowHelper extends InsetsCompat {
   /**
    * Same as applyBarsBehavior. WindowInsetsController exists only from API 30.
    */
   public static void prepareInsets(WindowInsetsController controller) {
      applyBarsBehavior(controller);
   }
}
