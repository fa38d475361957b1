// Stand-in for Google Play services' ApiException: a failed call with its status.
package apierrors;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
    public final Status status;

    public ApiException(Status status) {
        // A null status message prints as "null" here, where Play services' ApiException leaves it
        // empty.
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }
}
