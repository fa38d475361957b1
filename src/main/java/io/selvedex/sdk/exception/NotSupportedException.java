package io.selvedex.sdk.exception;

/**
 * Thrown by a state that cannot serve a command yet; the controller queues the command again.
 */
public class NotSupportedException extends RuntimeException {
}
