package io.selvedex.sdk.data2;

import io.selvedex.sdk.network.AsyncTask;
import io.selvedex.sdk.utils.CommonUtils;
import results.ResultCallback;
import errors.ErrorCode;
import errors.ErrorInfo;

/**
 * Forwards network results to a ResultCallback. Both methods do nothing while callback is null.
 */
public class RepositoryResponseCallback implements AsyncTask.ResponseCallback {

    // 생성자에서 설정되지 않으므로 항상 null이다
    public ResultCallback callback;

    public RepositoryResponseCallback(RepositoryImpl repositoryImpl, ResultCallback callback) {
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
            // Every failure is reported as UNKNOWN_ERROR, and the numeric code passed in is not
            // forwarded.
            ErrorCode code = ErrorCode.UNKNOWN_ERROR;
            callback.onFailure(code, code.message());
        }
    }
}
