package io.selvedex.sdk.functional;

/**
 * Supplies a value.
 */
public interface ParamFilter<T> {
    /**
     * Declares no checked exception.
     */
    T get();
}
