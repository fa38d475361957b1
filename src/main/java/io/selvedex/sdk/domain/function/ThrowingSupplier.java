/*
 * A supplier of T whose get may throw the checked exception E.
 */
package io.selvedex.sdk.domain.function;

public interface ThrowingSupplier<T, E extends Exception> {
    T get() throws E;
}
