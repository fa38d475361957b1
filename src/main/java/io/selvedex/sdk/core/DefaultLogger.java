/*
 * Passes the error and debug messages of the Logger interface to AbxLog, with true as the second
 * argument on each call.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;

/**
 * Logger that writes to AbxLog.
 */
public class DefaultLogger implements Logger {
    @Override
    public void error(String message) {
        AbxLog.e(message, true);
    }

    @Override
    public void d(String message) {
        AbxLog.d(message, true);
    }

    /**
     * Not part of Logger; it writes at debug level, the same as d.
     */
    public void log(String message) {
        AbxLog.d(message, true);
    }
}
