// Stand-in for Play Games' authenticator type.
package games.signin;

public class Authenticator {
}
