package io.selvedex.sdk.inappmessage;

import android.view.animation.Animation;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.ui.inappmessage.StickyBannerMessageViewFactory;
import io.selvedex.sdk.utils.CommonUtils;

/**
 * Sets the manager's animating flag on start and clears it on end; the touch listeners ignore
 * gestures while it is set.
 */
public class InAppMessageAnimationListener implements Animation.AnimationListener {
    public final StickyBannerMessageViewFactory dialog;


    public InAppMessageAnimationListener(StickyBannerMessageViewFactory stickyBannerMessageDialog) {
        this.dialog = stickyBannerMessageDialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        InAppMessageManager.InstanceHolder.INSTANCE.animating.set(true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // With no controller, the flag stays set and touch listeners keep ignoring gestures.
        if (CommonUtils.isNull(dialog.controller)) {
            AbxLog.d("onAnimationEnd() dialog is null", true);
            return;
        }

        dialog.controller.view.clearAnimation();
        InAppMessageManager.InstanceHolder.INSTANCE.animating.set(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //do nothing
    }
}
