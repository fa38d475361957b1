package io.selvedex.sdk.domain.model;

/**
 * The value of a call that succeeds with nothing to return.
 */
public final class Empty {
    /**
     * This is the only instance, since the constructor is private, so identity comparison is
     * enough.
     */
    public static final Empty INSTANCE = new Empty();

    private Empty() {
    }
}
