package io.selvedex.sdk.domain.model;

import java.util.function.Consumer;

/**
 * The outcome of an SDK call: a Success with its value or an Error with its cause.
 */
public abstract class Result<T> {
    public abstract boolean isSucceeded();

    /**
     * The cast relies on isSucceeded being true only for Success; any other subclass reporting
     * true would throw ClassCastException.
     */
    public Result<T> onSuccess(Consumer<? super T> consumer) {
        if (isSucceeded()) {
            consumer.accept(((Success<T>) this).value);
        }
        return this;
    }

    public Result<T> onFailure(Consumer<? super Throwable> consumer) {
        if (!isSucceeded()) {
            consumer.accept(((Error<T>) this).error);
        }
        return this;
    }

    /**
     * Runs whatever the outcome, after any handlers earlier in the chain.
     */
    public Result<T> onComplete(Runnable runnable) {
        runnable.run();
        return this;
    }
}
