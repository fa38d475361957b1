/*
 * Extends the swipe listener so that a left swipe, a right swipe or a tap on the banner frame asks
 * the manager singleton to close the message. Each gesture closes with its own action. A tap also
 * runs the optional callback after the close request.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.view.MotionEvent;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.InAppMessageAction;
import io.selvedex.sdk.ui.inappmessage.StickyBannerMessageViewFactory;

/**
 * Closes a sticky banner on a swipe or a tap, but ignores input while the manager's animating
 * flag is set, which the animation listener holds during an animation.
 */
public class DismissableFrameTouchListener extends SwipeTouchListener {
    /**
     * Optional and skipped when null. It runs only after a tap has asked the manager to close,
     * never after a swipe.
     */
    public final Runnable onTapAction;
    public DismissableFrameTouchListener(StickyBannerMessageViewFactory stickyBannerMessageViewFactory, Activity activity,
                                         Runnable onTapAction) {
        super(activity);
        this.onTapAction = onTapAction;
    }

    @Override
    public void onSwipeLeft(MotionEvent event) {
        InAppMessageManager manager = InAppMessageManager.InstanceHolder.INSTANCE;
        // A gesture that arrives during an animation is dropped, not queued, so the user has to
        // repeat it once the animation ends.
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
        // The close is requested before the callback runs, so the callback runs after handleClose
        // has returned.
        manager.handleClose(InAppMessageAction.ON_CLICK_FROM_FRAME);
        if (onTapAction != null) {
            onTapAction.run();
        }
    }
}
