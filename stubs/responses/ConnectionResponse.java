// Stand-in for a Play Games connection response, as ParcelCreator type 6 reads it.
package responses;

import models.ResolutionData;
import results.ResultInfo;

public final class ConnectionResponse {
    public final int number;
    public final ResultInfo result;
    public final ResolutionData resolution;

    public ConnectionResponse(int number, ResultInfo result, ResolutionData resolution) {
        this.number = number;
        this.result = result;
        this.resolution = resolution;
    }
}
