package io.selvedex.sdk.domain.model;

/**
 * Whether in-app messages are fetched for the device or for the signed-in user; the stored value
 * is the ordinal, and anything else means the device.
 */
public enum DfnInAppMessageFetchMode {
    ADID,
    USER_ID;

    /**
     * Maps 1 to USER_ID and every other value, negatives included, to ADID. Reordering the
     * constants changes what stored values mean.
     */
    public static DfnInAppMessageFetchMode fromInteger(int value) {
        return value == USER_ID.ordinal() ? USER_ID : ADID;
    }
}
