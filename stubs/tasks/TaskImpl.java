// Stand-in for Google Play services' task implementation, under the names BillingSignInHandler uses.
package tasks;

import java.util.List;

import apierrors.ApiException;

public final class TaskImpl extends OperationImpl {
    public final List listeners = listenerQueue;

    public void notifyListeners() {
        flushListeners();
    }

    public synchronized Object getResultOrThrow() throws ApiException {
        if (exception instanceof ApiException) {
            throw (ApiException) exception;
        }
        return getResult();
    }
}
