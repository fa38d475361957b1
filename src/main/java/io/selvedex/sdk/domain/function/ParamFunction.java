/*
 * A function from T to R whose apply may throw the checked exception E.
 */
package io.selvedex.sdk.domain.function;

public interface ParamFunction<T, R, E extends Exception> {
    R apply(T value) throws E;
}
