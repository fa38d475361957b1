package io.selvedex.sdk.inappmessage;

import android.app.Activity;

import io.selvedex.sdk.domain.model.InAppMessageAction;

/**
 * Told when an in-app message is to close, and why.
 */
public interface InAppMessageCloseListener {
    /**
     * The action carries the reason for closing.
     */
    void onClose(Activity activity, InAppMessageAction action);
}
