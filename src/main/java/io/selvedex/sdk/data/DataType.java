package io.selvedex.sdk.data;

/**
 * The value type of a stored item.
 */
public enum DataType {
    /**
     * The key's type decides which DataItem getter accepts the item.
     */
    STRING,
    INT,
    LONG,
    DOUBLE,
    BOOLEAN
}
