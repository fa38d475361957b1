// Stand-in for Google Play services' GoogleApi: runs a remote call against the games service
// stand-in and hands back its task.
package api;

import gamesclient.GamesRemoteClient;
import remote.CallBuilder;
import tasks.Operation;
import tasks.TaskImpl;

public final class ApiClient {
    /**
     * Runs the call at once on this thread and ignores kind, unlike GoogleApi, which queues it.
     */
    public Operation execute(int kind, Object call) {
        TaskImpl task = new TaskImpl();
        ((CallBuilder) call).call.handleIntentResult(new GamesRemoteClient(), task);
        return task;
    }
}
