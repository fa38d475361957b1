// Stand-in for Play Games' AuthenticationResult, under the field name BillingSignInHandler reads.
package authstate;

public final class AuthResult extends auth.AuthResult {
    public final boolean isAuthenticated;

    public AuthResult(boolean authenticated) {
        super(authenticated);
        this.isAuthenticated = authenticated;
    }
}
