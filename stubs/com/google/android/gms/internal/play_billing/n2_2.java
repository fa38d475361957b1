// Stand-in for Play Billing's shaded ImmutableList helpers, under R8's name.
package com.google.android.gms.internal.play_billing;

import java.util.Arrays;

import collect.ArrayImmutableList;
import collect.ImmutableLists;

public final class n2_2 {
    public static final l2_2 b = ImmutableLists.EMPTY_CURSOR;

    public static Object o(ArrayImmutableList list) {
        return ImmutableList.copyOf(Arrays.asList(list.items).subList(0, list.size));
    }
}
