package io.selvedex.sdk.inappmessage;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

/**
 * Told of the window insets a message view gets.
 */
public interface InAppMessageEventHandler {
    /**
     * Gets the insets together with the view they came to.
     */
    void onApplyWindowInsets(WindowInsetsCompat insets, View view);
}
