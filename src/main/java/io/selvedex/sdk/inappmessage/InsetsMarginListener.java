/*
 * Adapts the platform insets listener to InAppMessageEventHandler. On each dispatch, the insets
 * are converted to the compat type and passed to the callback together with the view. The same
 * insets are then returned unchanged.
 */
package io.selvedex.sdk.inappmessage;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

public class InsetsMarginListener implements View.OnApplyWindowInsetsListener {
    public final InAppMessageEventHandler callback;

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets rawInsets) {
        WindowInsetsCompat insets = rawInsets == null ? null : WindowInsetsCompat.toWindowInsetsCompat(rawInsets);
        callback.onApplyWindowInsets(insets, view);

        return insets != null ? insets.toWindowInsets() : null;
    }

    public InsetsMarginListener(InAppMessageEventHandler callback) {
        this.callback = callback;
    }
}
