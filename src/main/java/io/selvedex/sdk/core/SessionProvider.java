package io.selvedex.sdk.core;

import io.selvedex.sdk.domain.model.PropertySnapshot;

import java.util.HashMap;

/**
 * Gives the user properties that events carry.
 */
public interface SessionProvider {
    PropertySnapshot getSnapshot();

    /** No user properties. */
    class Default implements SessionProvider {
        @Override
        public PropertySnapshot getSnapshot() {
            // Builds a new snapshot on each call, with null and an empty map, so callers never
            // share one map.
            return new PropertySnapshot(null, new HashMap<>());
        }
    }
}
