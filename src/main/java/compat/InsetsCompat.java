package compat;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Lays the window out under the system bars and lets a swipe show the hidden bars for a moment.
 */
public class InsetsCompat {
   public static void prepareWindow(Window window) {
      // Needs API 30. With decor fitting turned off, content is laid out under the system bars.
      window.setDecorFitsSystemWindows(false);
   }

   public static void applyBarsBehavior(WindowInsetsController controller) {
      controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
   }
}
