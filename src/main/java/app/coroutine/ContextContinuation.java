/*
 * Continuation base that carries a task context, taken by default from its completion, and
 * releases any intercepted wrapper once its frame is done. The intercepted field holds that
 * wrapper; releaseIntercepted hands it back to the dispatcher and leaves the completed sentinel in
 * its place.
 */
package app.coroutine;

import coroutine.Interceptor;
import coroutine.TaskContext;

import com.google.android.gms.internal.ads.ContextKeys;

import checks.NullChecks;

import kotlinx.coroutines.internal.DispatchedContinuation;

public abstract class ContextContinuation extends BaseContinuation {
    public final TaskContext context;
    public transient coroutine.Resumable intercepted;

    public ContextContinuation(coroutine.Resumable completion, TaskContext context) {
        super(completion);
        this.context = context;
    }

    @Override // coroutine.Resumable
    public TaskContext getContext() {
        TaskContext current = this.context;
        NullChecks.checkNotNull(current);
        return current;
    }

    @Override // BaseContinuation
    public void releaseIntercepted() {
        // Nothing is released when no wrapper was made, or when the continuation served as its own
        // intercepted value.
        coroutine.Resumable pending = this.intercepted;
        if (pending != null && pending != this) {
            int key = Interceptor.KEY;
            coroutine.ContextElement element = getContext().get(ContextKeys.INTERCEPTOR);
            NullChecks.checkNotNull(element);
            // The element found under the interceptor key must be an interceptor.
            Interceptor interceptor = (Interceptor) element;
            ((DispatchedContinuation) pending).release();
        }
        this.intercepted = CompletedContinuation.INSTANCE;
    }

    public ContextContinuation(coroutine.Resumable completion) {
        // With no completion the context is null, so a later getContext call fails its null check.
        this(completion, completion != null ? completion.getContext() : null);
    }
}
