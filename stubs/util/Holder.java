// Stand-in for the library builders and references that R8 merged into one mutable box.
package util;

public final class Holder {
    public Object value;
}
