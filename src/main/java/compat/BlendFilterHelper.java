package compat;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;

/**
 * Builds a blend-mode colour filter (API 29 and up).
 */
public final class BlendFilterHelper {
    public static void prepare() {
    }

    /**
     * BlendModeColorFilter needs API 29, so call this only on such devices.
     */
    public static ColorFilter create(int color, BlendMode mode) {
        return new BlendModeColorFilter(color, mode);
    }
}
