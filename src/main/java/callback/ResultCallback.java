package callback;

import errors.ErrorCode;

/**
 * Told whether an attribution request succeeded.
 */
public interface ResultCallback {
    void onSuccess();

    /**
     * The code gives the kind of failure and the message gives its detail.
     */
    void onFailure(ErrorCode code, String message);
}
