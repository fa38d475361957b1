package io.selvedex.sdk.component;

/**
 * Told of each new value of what it observes.
 */
public interface IObserver<T> {
    /**
     * May be called many times, once for each new value.
     */
    void update(T value);
}
