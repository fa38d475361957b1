package io.selvedex.sdk.domain.model;

/**
 * Whose action history a request is about: the device's or the user's.
 */
public enum ActionHistoryIdType {
    /**
     * Its name is sent as id_type and also picks the URL format.
     */
    ADID,
    USER_ID
}
