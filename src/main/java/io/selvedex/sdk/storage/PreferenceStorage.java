/*
 * Backs Storage with one private SharedPreferences file. A read of an absent key returns null, and
 * writes and removals are committed with apply.
 */
package io.selvedex.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Storage in the SDK's own shared preferences.
 */
public class PreferenceStorage implements Storage {
    public final SharedPreferences preferences;

    public PreferenceStorage(Context context) {
        this.preferences = context.getSharedPreferences("selvedex_sdk", Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
