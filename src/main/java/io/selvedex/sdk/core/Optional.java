/*
 * A small optional where a null value means empty, with the shared EMPTY instance standing for
 * absence. of, map and recover return EMPTY for a null result, so calls can be chained and
 * finished with orElse or orElseGet. map also turns any exception thrown by the mapper into EMPTY.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.domain.function.ParamFunction;
import io.selvedex.sdk.functional.ParamFilter;
import io.selvedex.sdk.functional.ParamMapper;

import java.util.Objects;

public class Optional<T> {
    public static final Optional<?> EMPTY = new Optional<>();
    public final T value;
    
    public Optional() { 
        this.value = null; 
    }
    
    /**
     * Unlike of, this keeps a null value, giving an empty instance that is not EMPTY itself.
     */
    public Optional(T value) { 
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            return (Optional<T>) EMPTY;
        }
        return new Optional<>(value);
    }
    
    public T orElse(T other) { 
        return isPresent() ? value : other;
    }
    
    /**
     * Returns this so calls can chain; when empty the observer is not called.
     */
    public Optional<T> ifPresent(IObserver<? super T> observer) {
        if (value != null) {
            observer.update(value);
        }
        return this;
    }
    
    public boolean isPresent() { 
        return value != null; 
    }

    public <U, E extends Exception> Optional<U> map(ParamFunction<? super T, ? extends U, E> mapper) {
        Objects.requireNonNull(mapper);
        if (!isPresent()) {
            return (Optional<U>) EMPTY;
        } else {
            try {
                return Optional.of(mapper.apply(value));
            } catch (Exception e) {
                // The exception is swallowed, so a failing mapper looks the same as one that
                // returned null.
                return (Optional<U>) EMPTY;
            }
        }
    }

    
    /** This, or when empty the recovery's value; the failure that emptied it is not kept. */
    public Optional<T> recover(ParamMapper<Throwable, ? extends T> recovery) {
        // The recovery always receives null as its argument.
        return isPresent() ? this : Optional.<T>of(recovery.apply(null));
    }

    public T orElseGet(ParamFilter<? extends T> supplier) {
        if (isPresent()) {
            return value;
        }
        return supplier.get();
    }
}
