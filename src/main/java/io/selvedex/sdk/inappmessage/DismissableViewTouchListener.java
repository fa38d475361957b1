/*
 * Maps a left swipe, a right swipe and a tap to the same close actions as the frame listener,
 * through the manager singleton, including ON_CLICK_FROM_FRAME for a tap. The view and its frame
 * therefore close a message the same way.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.view.MotionEvent;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.InAppMessageAction;
import io.selvedex.sdk.ui.inappmessage.StickyBannerMessageViewFactory;

public class DismissableViewTouchListener extends SwipeTouchListener {
    /**
     * Optional callback that runs after a tap's close request. Swipes never run it.
     */
    public final Runnable onTapAction;
    public DismissableViewTouchListener(StickyBannerMessageViewFactory stickyBannerMessageDialog,
                                        Activity activity, Runnable onTapAction) {
        super(activity);
        this.onTapAction = onTapAction;
    }

    @Override
    public void onSwipeLeft(MotionEvent event) {
        InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
        // While the animating flag is set, gestures are logged and discarded rather than closing
        // the message.
        if (manager.animating.get()) {
            AbxLog.w("inAppMessage is Animating..", true);
            return;
        }

        manager.handleClose(InAppMessageAction.CLOSE_BY_SWIPE_LEFT);
    }

    @Override
    public void onSwipeRight(MotionEvent event) {
        InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
        if (manager.animating.get()) {
            AbxLog.w("inAppMessage is Animating..", true);
            return;
        }
        manager.handleClose(InAppMessageAction.CLOSE_BY_SWIPE_RIGHT);
    }

    @Override
    public void onTap() {
        InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
        if (manager.animating.get()) {
            AbxLog.w("inAppMessage is Animating..", true);
            return;
        }

        // Closing comes first, then the callback if one was given.
        manager.handleClose(InAppMessageAction.ON_CLICK_FROM_FRAME);
        if (onTapAction != null) {
            onTapAction.run();
        }
    }
}
