package io.selvedex.sdk.inappmessage;

import android.view.View;
import android.view.WindowInsets;

/**
 * Wraps the platform insets for the callback and returns them unchanged, so insets are never
 * consumed here.
 */
public class InsetsMarginListener implements View.OnApplyWindowInsetsListener {
    public final InAppMessageEventHandler callback;

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets rawInsets) {
        WindowInsetsWrapper insets = rawInsets == null ? null : new WindowInsetsWrapper(rawInsets);
        callback.onApplyWindowInsets(insets, view);

        return insets != null ? (WindowInsets) insets.insets : null;
    }

    public InsetsMarginListener(InAppMessageEventHandler callback) {
        this.callback = callback;
    }
}
