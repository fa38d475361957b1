package io.selvedex.sdk.inappmessage;

import android.os.Build;
import android.view.WindowInsets;

/**
 * Window insets with their display cutout, when the device has one.
 */
public class WindowInsetsWrapper {
    public final Object insets;

    public WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }

    public ValueHolder getDisplayCutout() {
        if (Build.VERSION.SDK_INT < 28 || ((WindowInsets) insets).getDisplayCutout() == null) {
            return null;
        }
        return new ValueHolder(((WindowInsets) insets).getDisplayCutout());
    }
}
