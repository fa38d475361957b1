package compat;

import android.view.WindowManager;

/**
 * Lets the content draw into the display cutout on the short edges.
 */
public class CutoutCompat {
   public static void applyCutoutMode(WindowManager.LayoutParams attributes) {
      // Short-edge cutout mode needs API 28, so callers must check the level first.
      attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
   }
}
