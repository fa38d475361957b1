package io.selvedex.sdk.functional;

import io.selvedex.sdk.domain.function.ParamFunction;

/**
 * A ParamFunction that throws no checked exception.
 */
public interface ParamMapper<T, R> extends ParamFunction<T, R, RuntimeException> {
    /**
     * Redeclared without a throws clause, so callers need no try block.
     */
    @Override
    R apply(T value);
}
