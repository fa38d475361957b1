/*
 * A failed Result holding its cause. isSucceeded is always false, which is what lets
 * Result.onFailure cast to Error.
 */
package io.selvedex.sdk.domain.model;

public final class Error<T> extends Result<T> {
    public final Throwable error;

    private Error(Throwable error) {
        this.error = error;
    }

    /**
     * Wraps the text in a plain Exception, so getMessage and toString report it.
     */
    public static <T> Error<T> of(String message) {
        return new Error<>(new Exception(message));
    }

    public static <T> Error<T> of(Throwable error) {
        return new Error<>(error);
    }

    public String getMessage() {
        return error.getMessage();
    }

    @Override
    public boolean isSucceeded() {
        return false;
    }

    @Override
    public String toString() {
        return "Error(" + error.getMessage() + ")";
    }
}
