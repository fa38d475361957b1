package io.selvedex.sdk.network;

import io.selvedex.sdk.data2.DataRegistry;

/**
 * The ping's settings and what follows a ping's answer.
 */
public class PingScheduler {
    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Holds the settings and the callback only. Nothing is sent from here.
     */
    public final DataRegistry config;
    public final Callback callback;

    public PingScheduler(DataRegistry config, Callback callback) {
        this.config = config;
        this.callback = callback;
    }
}
