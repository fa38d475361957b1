package io.selvedex.sdk.storage;

/**
 * A string store by key.
 */
public interface Storage {
    /**
     * PreferenceStorage returns null for a missing key.
     */
    String getString(String key);

    void putString(String key, String value);

    void remove(String key);
}
