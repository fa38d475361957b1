package io.selvedex.sdk.task;

import io.selvedex.sdk.config2.ApiOptions;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.data2.RepositoryImpl;

/**
 * Sends the "forget me" request again while the server does not have it.
 */
public class DelayedAction implements Runnable {
    public final ApiOptions options;

    public DelayedAction(ApiOptions options) {
        this.options = options;
    }

    /**
     * options has to be a RepositoryImpl whose settingsProvider is an SdkController. Otherwise the
     * casts throw ClassCastException.
     */
    @Override
    public void run() {
        ((SdkController) ((RepositoryImpl) options).sdkComponents.settingsProvider).requestGdprForgetMe();
    }
}
