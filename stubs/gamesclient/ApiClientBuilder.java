// Stand-in for Play Games' API caller, under the names BillingSignInHandler uses: a ClientFactory
// request runs through its own remote call.
package gamesclient;

import api.ApiClient;
import clients.ClientCaller;
import games.signin.Authenticator;
import games.signin.ClientFactory;
import tasks.PendingTask;

public final class ApiClientBuilder extends ClientCaller {
    public ApiClientBuilder(Authenticator authenticator) {
        super(authenticator);
    }

    public PendingTask connect(Object request) {
        if (request instanceof ClientFactory) {
            requests.add(request);
            return (PendingTask) ((ClientFactory) request).createClient(new ApiClient());
        }
        return (PendingTask) call(request);
    }
}
