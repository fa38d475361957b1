/*
 * Turns network results into ResultCallback calls: success becomes a no-argument onSuccess, and
 * failures become onFailure with an error code and its message.
 */
package io.selvedex.sdk.data2;

import io.selvedex.sdk.network.AsyncTask;
import io.selvedex.sdk.utils.CommonUtils;
import callback.ResultCallback;
import errors.ErrorCode;
import errors.ErrorInfo;

/**
 * Forwards network results to a ResultCallback, when one is given.
 */
public class RepositoryResponseCallback implements AsyncTask.ResponseCallback {

    public ResultCallback callback;

    public RepositoryResponseCallback(RepositoryImpl repositoryImpl, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response, int responseCode, Object extra) {
        if (CommonUtils.notNull(callback)) {
            ErrorInfo errorInfo = new ErrorInfo(responseCode, response);
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int i, Object extra) {
        if (CommonUtils.notNull(callback)) {
            // The response code is not passed on; every failure is reported as UNKNOWN_ERROR.
            ErrorCode code = ErrorCode.UNKNOWN_ERROR;
            callback.onFailure(code, code.message());
        }
    }
}
