package io.selvedex.sdk.inappmessage;

import android.view.View;

/**
 * Told of the window insets a message view gets.
 */
public interface InAppMessageEventHandler {
    void onApplyWindowInsets(WindowInsetsWrapper insets, View view);
}
