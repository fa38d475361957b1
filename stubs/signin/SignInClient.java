// Stand-in for Play Games' GamesSignInClient: a local player is signed in unless a test signs out.
package signin;

import authstate.AuthResult;
import tasks.TaskImpl;

public final class SignInClient {
    public static boolean signedIn = true;

    public void connect() {
    }

    public TaskImpl isAuthenticated() {
        TaskImpl task = new TaskImpl();
        task.complete(new AuthResult(signedIn));
        return task;
    }
}
