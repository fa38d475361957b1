package io.selvedex.sdk.domain.model;

/**
 * In-app message text alignment, as the campaign JSON names it.
 */
public enum TextAlign {
    /**
     * The string is the campaign JSON's spelling, in lowercase unlike the constant name.
     */
    CENTER("center");

    private final String value;

    TextAlign(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
