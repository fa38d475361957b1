// Stand-in for a Play Games status response, as ParcelCreator type 5 reads it.
package responses;

import models.RequestData;

public final class StatusResponse {
    public final int number;
    public final RequestData request;

    public StatusResponse(int number, RequestData request) {
        this.number = number;
        this.request = request;
    }
}
