package io.selvedex.sdk.domain.model;

/**
 * How an in-app message ended or what it was asked to do. A message closed by ON_PAUSE is shown
 * again on the next resume.
 */
public enum InAppMessageAction {
    ERROR,
    ON_CLICK_FROM_CLOSE_BUTTON,
    ON_CLICK_FROM_FRAME,
    CLOSE_BY_SWIPE_LEFT,
    CLOSE_BY_SWIPE_RIGHT,
    OPEN_DEEPLINK,
    OPEN_DEEPLINK_AND_CLOSE,
    /**
     * The only action after which the message is due again on the next resume.
     */
    ON_PAUSE
}
