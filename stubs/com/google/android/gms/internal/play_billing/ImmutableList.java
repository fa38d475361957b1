// Stand-in for Play Billing's shaded ImmutableList.
package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Mutable here, unlike Guava's ImmutableList, which rejects changes.
 */
public final class ImmutableList extends ArrayList {
    private ImmutableList(Collection items) {
        super(items);
    }

    public static ImmutableList copyOf(Collection items) {
        return new ImmutableList(items);
    }
}
