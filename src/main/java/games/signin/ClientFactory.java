package games.signin;

import api.ClientContext;
import clients.GamesClient;

/**
 * Builds a GamesClient from the given client context.
 */
public interface ClientFactory {
    GamesClient createClient(ClientContext context);
}
