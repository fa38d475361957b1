// Stand-in for Google Play services' merged helper class: exceptions from a status, and the shared
// games client.
package apihelpers;

import com.google.android.gms.common.api.Status;

import apierrors.ApiException;
import games.GamesClients;

public final class ApiExceptions {
    public final Object client;

    private ApiExceptions(Object client) {
        this.client = client;
    }

    public static Exception fromStatus(Status status) {
        return new ApiException(status);
    }

    public static ApiExceptions clientHolder() {
        return new ApiExceptions(GamesClients.gamesClient().value);
    }
}
