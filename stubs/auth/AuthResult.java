// Stand-in for Play Games' AuthenticationResult.
package auth;

public class AuthResult {
    public final boolean authenticated;

    public AuthResult(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
