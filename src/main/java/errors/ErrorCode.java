package errors;

/**
 * Error codes handed to a ResultCallback.
 */
public enum ErrorCode {
    UNKNOWN_ERROR("Unknown error");

    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    /**
     * Returns the fixed text for the code, not a server's message.
     */
    public String message() {
        return message;
    }
}
