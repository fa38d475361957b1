/*
 * A succeeded Result carrying its value. isSucceeded is always true, which lets Result.onSuccess
 * cast to Success.
 */
package io.selvedex.sdk.domain.model;

public final class Success<T> extends Result<T> {
    public final T value;

    private Success(T value) {
        this.value = value;
    }

    public static <T> Success<T> of(T value) {
        return new Success<>(value);
    }

    /**
     * Each call returns a new Success wrapper, but all of them share Empty.INSTANCE as their
     * value.
     */
    public static Success<Empty> empty() {
        return new Success<>(Empty.INSTANCE);
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean isSucceeded() {
        return true;
    }

    @Override
    public String toString() {
        return "Success(" + value + ")";
    }
}
