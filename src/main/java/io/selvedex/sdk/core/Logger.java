package io.selvedex.sdk.core;

/**
 * The SDK components' log.
 */
public interface Logger {
    /**
     * Implementations choose where messages go; DefaultLogger writes to AbxLog.
     */
    void error(String message);

    void d(String message);
}
