package games.signin;

import api.ApiClient;
import tasks.Operation;

/**
 * Runs a games call through the given API client.
 */
public interface ClientFactory {
    Operation createClient(ApiClient apiClient);
}
