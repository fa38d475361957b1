package io.selvedex.sdk.identifier;

/**
 * Told when the device source has loaded the device's ids.
 */
public interface SettingsProvider {
    /**
     * Runs after the ids are loaded, so they can be read from within it.
     */
    void onLoaded();
}
