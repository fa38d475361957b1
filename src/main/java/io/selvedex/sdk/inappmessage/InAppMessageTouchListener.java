package io.selvedex.sdk.inappmessage;

import android.view.MotionEvent;
import android.view.View;

import io.selvedex.sdk.ui.inappmessage.ModalInAppMessageController;

/**
 * Keeps taps on a modal message's dimmed surroundings from reaching the app below.
 */
public class InAppMessageTouchListener implements View.OnTouchListener {
    public final ModalInAppMessageController controller;

    public InAppMessageTouchListener(ModalInAppMessageController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Always consumes the event, so no touch reaches the views beneath. The controller is not
        // consulted.
        return true;
    }
}
