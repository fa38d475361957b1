package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;

/**
 * Keeps the last deep link the SDK opened or logged.
 */
public class DeeplinkLogger {
    /**
     * Volatile so that a link recorded on one thread is seen by readers on other threads.
     */
    public volatile String lastUri;

    public void record(String uri) {
        lastUri = uri;
        AbxLog.d("deeplink: " + uri, true);
    }

    public static class Holder {
        public static final DeeplinkLogger INSTANCE = new DeeplinkLogger();
    }
}
