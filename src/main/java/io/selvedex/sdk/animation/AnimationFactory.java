package io.selvedex.sdk.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the sticky banner.
 */
public final class AnimationFactory {
    /** A vertical slide between the deltas, in the view's heights; fillAfter keeps the end. */
    public static Animation createVerticalAnimation(float fromYDelta, float toYDelta, long durationMs, boolean fillAfter) {
        // X stays at 0. Y deltas are fractions of the view's own height, so -1f to 0f slides in by
        // one full height from above.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
        animation.setDuration(durationMs);
        animation.setFillAfter(fillAfter);
        return animation;
    }
}
