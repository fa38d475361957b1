/*
 * Lets back close an in-app message: when a close listener is set and the view sits in an
 * Activity, back goes to that listener with the close-button action instead of the normal back
 * handling.
 */
package io.selvedex.sdk.ui.inappmessage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import io.selvedex.sdk.domain.model.InAppMessageAction;
import io.selvedex.sdk.inappmessage.InAppMessageCloseListener;

/**
 * The root of every in-app message layout; back closes the message.
 */
public class InAppMessageView extends FrameLayout {
    public InAppMessageCloseListener listener;

    public InAppMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInAppMessageViewListener(InAppMessageCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && listener != null && getContext() instanceof Activity) {
            // Both the down and the up event are consumed, but only the up event closes, so one
            // press gives one close call.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                listener.onClose((Activity) getContext(), InAppMessageAction.ON_CLICK_FROM_CLOSE_BUTTON);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
