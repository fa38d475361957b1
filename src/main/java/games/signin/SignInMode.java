/*
 * Enumerates three sign-in modes, with ordinals 0, 1 and 2 in declared order.
 */
package games.signin;

public enum SignInMode {
    AUTOMATIC,
    AUTOMATIC_PENDING_EXPLICIT,
    EXPLICIT
}
