// Stand-in for Google Sign-In's client type.
package authclient;

public final class SignInClient {
}
