// Stand-in for Play Billing's shaded list iterator.
package collect;

import com.google.android.gms.internal.play_billing.l2_2;

public final class ListCursor extends l2_2 {
    private final ArrayImmutableList list;
    private int index;

    public ListCursor(ArrayImmutableList list, int index) {
        this.list = list;
        this.index = index;
    }

    public boolean hasMore() {
        return index < list.size;
    }

    public Object nextItem() {
        // Lacks a hasMore check, unlike Guava's iterator, which throws NoSuchElementException.
        return list.items[index++];
    }
}
