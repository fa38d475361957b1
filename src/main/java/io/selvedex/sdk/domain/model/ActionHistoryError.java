/*
 * Lists the ways an action history call can fail, each with a fixed message, and turns any of them
 * into a failed Result.
 */
package io.selvedex.sdk.domain.model;

/**
 * The ways an action history call fails.
 */
public enum ActionHistoryError {
    NO_APPKEY_ERROR("No app key."),
    NULL_ID_ERROR("No device or user id."),
    NULL_ACTION_HISTORY_API_MODEL_ERROR("The action history request could not be built."),
    NULL_RESPONSE_ERROR("The server sent no action history."),
    SYNC_SERVER_ERROR("The server refused the action history request."),
    DELETE_REMOTE_DB_FAIL_ERROR("The server could not delete the action history."),
    SQLITE_QUERY_ERROR("The local action history could not be read or written.");

    private final String errorMessage;

    ActionHistoryError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Generic so that the same constant fits a Result of any payload type; it wraps the message
     * with Error.of.
     */
    public <T> Result<T> getError() {
        return Error.of(errorMessage);
    }
}
