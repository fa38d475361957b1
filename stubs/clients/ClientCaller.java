// Stand-in for Play Games' API caller: records each request it is given and answers it at once;
// a leaderboard request is answered with a plain intent that carries the leaderboard's id.
package clients;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.go1;

import java.util.ArrayList;
import java.util.List;

import apierrors.ApiException;
import signin.SignInClient;
import tasks.Operation;
import tasks.TaskImpl;

public class ClientCaller {
    public static final String SHOW_LEADERBOARD = "games.SHOW_LEADERBOARD";
    public static final List requests = new ArrayList();
    public final Object authenticator;

    public ClientCaller(Object authenticator) {
        this.authenticator = authenticator;
    }

    public Operation call(Object request) {
        TaskImpl task = new TaskImpl();
        if (!SignInClient.signedIn) {
            task.fail(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            return task;
        }
        requests.add(request);
        if (request instanceof go1) {
            task.complete(new Intent(SHOW_LEADERBOARD).putExtra("leaderboardId", ((go1) request).a));
        } else {
            task.complete(null);
        }
        return task;
    }
}
