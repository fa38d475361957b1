// Stand-in for Google Play services' queued task listener, under the name BillingSignInHandler uses.
package tasks;

public final class CallbackListener extends ListenerEntry {
    public CallbackListener(TaskExecutor executor, Object listener) {
        super(executor, listener);
    }
}
