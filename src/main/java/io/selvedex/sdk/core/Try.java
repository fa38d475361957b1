/*
 * Runs a throwing supplier and turns a thrown exception into a fallback: attempt gives EMPTY and
 * attemptOr gives the default supplier's value.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.domain.function.ThrowingSupplier;
import io.selvedex.sdk.functional.ParamFilter;

public class Try<T, E extends Exception> {

    public static <T, E extends Exception> Optional<T> attempt(ThrowingSupplier<T,E> throwingSupplier) {
        Optional<T> optional;
        try {
            T value = throwingSupplier.get();
            // This uses the constructor rather than of, so a null result gives an empty Optional
            // that is not EMPTY.
            optional = new Optional<>(value);
        } catch (Exception e) {
            optional = (Optional<T>) Optional.EMPTY;
        }
        return optional;
    }

    public static <T, E extends Exception> T attemptOr(ThrowingSupplier<T,E> throwingSupplier, ParamFilter<T> defaultSupplier) {
        T t;
        try {
            t = throwingSupplier.get();
        } catch (Exception e) {
            t = defaultSupplier.get();
        }
        return t;
    }
}
