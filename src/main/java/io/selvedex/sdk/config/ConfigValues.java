package io.selvedex.sdk.config;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The remote config's values by their text: each setting comes as a decimal number in a string.
 */
public final class ConfigValues {
    public static final Map<String, Integer> keyMap = new AbstractMap<String, Integer>() {
        @Override
        public boolean containsKey(Object key) {
            // One to nine digits with an optional minus, so valueOf cannot overflow an int:
            // "999999999" fits, and ten digits are refused.
            return key instanceof String && ((String) key).matches("-?\\d{1,9}");
        }

        @Override
        public Integer get(Object key) {
            return containsKey(key) ? Integer.valueOf((String) key) : null;
        }

        @Override
        public Set<Entry<String, Integer>> entrySet() {
            // Iteration and size see no entries; only containsKey and get answer.
            return Collections.emptySet();
        }
    };
}
