// Stand-in for Play Games' keyed configuration value.
package games.signin;

public final class KeyedValue {
    public final int key;
    public final String value;

    public KeyedValue(int key, String value) {
        this.key = key;
        this.value = value;
    }
}
