/*
 * Enumerates four authentication states; the explicit constructor is empty, so the constants carry
 * no data.
 */
package games.signin;

public enum AuthState {
    UNINITIALIZED,
    AUTHENTICATING,
    AUTHENTICATED,
    AUTHENTICATION_FAILED;

    AuthState() {
    }
}
