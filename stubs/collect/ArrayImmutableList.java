// Stand-in for Play Billing's shaded array-backed ImmutableList.
package collect;

public final class ArrayImmutableList {
    public final int size;
    public final Object[] items;

    public ArrayImmutableList(int size, Object[] items) {
        this.size = size;
        this.items = items;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public ListCursor listIterator(int index) {
        return new ListCursor(this, index);
    }
}
