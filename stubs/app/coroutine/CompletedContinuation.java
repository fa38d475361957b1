// Stand-in for Kotlin's CompletedContinuation marker.
package app.coroutine;

import coroutine.Resumable;
import coroutine.TaskContext;

public final class CompletedContinuation implements Resumable {
    public static final CompletedContinuation INSTANCE = new CompletedContinuation();

    @Override
    public TaskContext getContext() {
        throw new IllegalStateException("This continuation is already complete");
    }
}
