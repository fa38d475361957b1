/*
 * Pairs an AuthCallback with a ClientHandle in final fields; the constructor stores both
 * unchecked, so either may be null.
 */
package games.signin;

import callbacks.AuthCallback;
import clients.ClientHandle;

public final class AuthPair {
    public final AuthCallback callback;
    public final ClientHandle client;

    public AuthPair(AuthCallback callback, ClientHandle client) {
        this.callback = callback;
        this.client = client;
    }
}
