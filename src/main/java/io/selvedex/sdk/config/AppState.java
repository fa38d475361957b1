package io.selvedex.sdk.config;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether the app is in the foreground.
 */
public class AppState {
    public final AtomicBoolean isActive;

    /**
     * The flag object is held, not copied, so every holder sees each change.
     */
    public AppState(AtomicBoolean isActive) {
        this.isActive = isActive;
    }
}
