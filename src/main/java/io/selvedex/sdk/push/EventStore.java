package io.selvedex.sdk.push;

/**
 * The store that push events are kept in.
 */
public interface EventStore {
}
