package io.selvedex.sdk.domain.function;

/**
 * Receives the outcome of an asynchronous SDK call.
 */
public interface Completion<T> {
    /**
     * Receives the call's outcome, whether success or error, as one value.
     */
    void handle(T result);
}
