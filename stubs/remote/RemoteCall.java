// Stand-in for Google Play services' remote call: runs against a connected client and finishes
// the task.
package remote;

public interface RemoteCall {
    void handleIntentResult(Object client, Object completion);
}
