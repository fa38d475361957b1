package compat;

/**
 * CutoutCompat under the name that MainActivity calls.
 */
public final class WindowAttributesHelper extends CutoutCompat {
}
