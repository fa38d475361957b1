// Stand-in for Google Play services' queued task listener: runs its listener on its executor once
// the task is complete.
package tasks;

public class ListenerEntry {
    public final CallbackExecutor executor;
    public final Object listener;

    public ListenerEntry(CallbackExecutor executor, Object listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void dispatch(OperationImpl task) {
        executor.execute(() -> {
            if (listener instanceof SuccessListener) {
                if (task.isSuccessful()) {
                    ((SuccessListener) listener).onSuccess(task.getResult());
                }
            } else if (listener instanceof AuthTaskListener) {
                ((AuthTaskListener) listener).onAuthTaskComplete(task);
            } else {
                ((CompleteListener) listener).onAuthTaskComplete(task);
            }
        });
    }
}
