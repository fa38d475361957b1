/*
 * Continuation base for restricted suspension: construction accepts only a missing completion or
 * one whose context is the empty context singleton, and getContext always reports that singleton.
 */
package app.coroutine;

import coroutine.EmptyContext;
import coroutine.TaskContext;

public abstract class RestrictedContinuation extends BaseContinuation {
    public RestrictedContinuation(coroutine.Resumable completion) {
        super(completion);
        boolean allowed;
        if (completion != null) {
            // Identity comparison, so any other context instance is rejected even if it holds no
            // elements.
            if (completion.getContext() == EmptyContext.INSTANCE) {
                allowed = true;
            } else {
                allowed = false;
            }
        } else {
            allowed = true;
        }
        if (allowed) {
            return;
        }
        throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
    }

    @Override // coroutine.Resumable
    public final TaskContext getContext() {
        return EmptyContext.INSTANCE;
    }
}
