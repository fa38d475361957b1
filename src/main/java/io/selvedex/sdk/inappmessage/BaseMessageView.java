package io.selvedex.sdk.inappmessage;

import io.selvedex.sdk.controller.SettingsProvider;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.ui.inappmessage.InAppMessageCache;
import io.selvedex.sdk.ui.inappmessage.InAppMessageView2;

/**
 * What the three message views share: the message they show, the cache it came from and the
 * controller its events go to.
 */
public abstract class BaseMessageView implements InAppMessageView2 {
    public final InAppMessageCache cache;
    public final SettingsProvider settingsProvider;
    /**
     * Not final and not set by the constructor, so it is null until assigned, and getInAppMessage
     * returns null until then.
     */
    public DfnInAppMessage inAppMessage;

    public BaseMessageView(InAppMessageCache cache, SettingsProvider settingsProvider) {
        this.cache = cache;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public DfnInAppMessage getInAppMessage() {
        return inAppMessage;
    }
}
