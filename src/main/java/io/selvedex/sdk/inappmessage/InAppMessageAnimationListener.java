package io.selvedex.sdk.inappmessage;

import android.view.animation.Animation;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.ui.inappmessage.StickyBannerMessageViewFactory;
import io.selvedex.sdk.utils.CommonUtils;

/**
 * Uses the manager's initialized flag as an "animating" flag. It is set on start and cleared on
 * end, and the touch listeners ignore gestures while it is set.
 */
public class InAppMessageAnimationListener implements Animation.AnimationListener {
    public final StickyBannerMessageViewFactory dialog;


    public InAppMessageAnimationListener(StickyBannerMessageViewFactory stickyBannerMessageDialog) {
        this.dialog = stickyBannerMessageDialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        InAppMessageManager.InstanceHolder.INSTANCE.initialized.set(true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // With no controller, the flag stays set and touch listeners keep ignoring gestures.
        if (CommonUtils.isNull(dialog.controller)) {
            AbxLog.d("onAnimationEnd() dialog is null", true);
            return;
        }

        dialog.controller.view.clearAnimation();
        InAppMessageManager.InstanceHolder.INSTANCE.initialized.set(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //do nothing
    }
}
