// Stand-in for Google Sign-In's Auth API entry point.
package authapi;

import authclient.SignInClient;

public final class GoogleSignInApis {
    public static final SignInClient client = new SignInClient();
}
