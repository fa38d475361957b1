package io.selvedex.sdk.data2;

/**
 * Thrown when the registry holds no item under a key.
 */
public class DataNotFoundException extends Exception {
}
