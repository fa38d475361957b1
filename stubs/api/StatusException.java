// Stand-in for Google Play services' ApiException, under the name ApiCallbacks uses.
package api;

import com.google.android.gms.common.api.Status;

public final class StatusException extends apierrors.ApiException {
    public StatusException(Status status) {
        super(status);
    }
}
