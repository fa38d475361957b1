// Stand-in for Play Billing's shaded empty iterator.
package collect;

public final class ImmutableLists {
    public static final ListCursor EMPTY_CURSOR = new ListCursor(new ArrayImmutableList(0, new Object[0]), 0);
}
