package io.selvedex.sdk.controller;

import io.selvedex.sdk.identifier.SettingsProvider;

/**
 * A device source load listener that knows the source it waits for.
 */
public abstract class ProviderInitializer implements SettingsProvider {
    public final Object provider;

    /**
     * The provider is only kept; subclasses pass their source up.
     */
    public ProviderInitializer(Object provider) {
        this.provider = provider;
    }
}
