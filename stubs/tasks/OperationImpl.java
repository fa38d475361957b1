// Stand-in for Google Play services' task implementation: completes once, then runs each queued
// listener.
package tasks;

import java.util.ArrayList;
import java.util.List;

public class OperationImpl implements PendingTask, Completion {
    public final List listenerQueue = new ArrayList();
    protected boolean complete;
    protected Object result;
    protected Exception exception;

    /**
     * Completing twice overwrites the outcome here; Play services throws instead.
     */
    @Override
    public synchronized void complete(Object result) {
        this.result = result;
        this.complete = true;
        flushListeners();
    }

    @Override
    public synchronized void fail(Exception exception) {
        this.exception = exception;
        this.complete = true;
        flushListeners();
    }

    public synchronized void flushListeners() {
        if (!complete) {
            return;
        }
        for (Object entry : listenerQueue) {
            ((ListenerEntry) entry).dispatch(this);
        }
        listenerQueue.clear();
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Before completion this gives null where Play services throws; a failure comes as
     * IllegalStateException, not RuntimeExecutionException.
     */
    @Override
    public synchronized Object getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    @Override
    public Operation addOnCompleteListener(Object listener) {
        return addListener(listener);
    }

    @Override
    public PendingTask addListener(Object listener) {
        listenerQueue.add(new ListenerEntry(Executors.instance, listener));
        flushListeners();
        return this;
    }
}
