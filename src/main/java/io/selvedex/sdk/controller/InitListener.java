package io.selvedex.sdk.controller;

import io.selvedex.sdk.core.SdkContext;
import io.selvedex.sdk.identifier.DeviceSource;

/**
 * Once initialization has loaded the device's ids, fetches the app's remote config.
 */
public class InitListener extends ProviderInitializer {
    public final InitializingState state;

    public InitListener(InitializingState state, DeviceSource source) {
        super(source);
        this.state = state;
    }

    @Override
    public void onLoaded() {
        ((SdkContext) state.controller).getEventBlocker().requestAppConfig();
    }
}
