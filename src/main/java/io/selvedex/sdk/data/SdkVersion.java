/*
 * Compares dotted version strings number by number and pads the shorter one with zeros, so "1.10"
 * is greater than "1.9" and "1.0" equals "1".
 */
package io.selvedex.sdk.data;

/**
 * Compares dotted version numbers part by part; a missing part counts as 0.
 */
public final class SdkVersion {
    public static int compare(String first, String second) {
        // A null version has no parts, so it compares equal to "0".
        String[] a = first == null ? new String[0] : first.split("\\.");
        String[] b = second == null ? new String[0] : second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    /**
     * A non-numeric or empty part, such as "beta", reads as 0.
     */
    private static int parse(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
