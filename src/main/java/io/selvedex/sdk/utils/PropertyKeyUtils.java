package io.selvedex.sdk.utils;

import java.util.regex.Pattern;

/**
 * The user property key rules: "-" becomes "_", and only lowercase letters, digits, "_" and ":"
 * are allowed.
 */
public final class PropertyKeyUtils {
    public static String sanitizeKey(String key) {
        // Only "-" is replaced. Uppercase letters stay and then fail isValidKey.
        return key == null ? null : key.replace('-', '_');
    }

    public static boolean isValidKey(String key) {
        // The pattern allows zero characters, so the empty string is valid.
        return key != null && Pattern.matches("^[a-z0-9_:]*$", key);
    }
}
