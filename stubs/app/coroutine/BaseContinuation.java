// Stand-in for Kotlin's BaseContinuationImpl.
package app.coroutine;

import coroutine.Resumable;

public abstract class BaseContinuation implements Resumable {
    public final Resumable completion;

    public BaseContinuation(Resumable completion) {
        this.completion = completion;
    }

    /**
     * Does nothing here, unlike Kotlin, which releases the intercepted continuation.
     */
    public void releaseIntercepted() {
    }

    @Override
    public String toString() {
        return "Continuation at " + getClass().getName();
    }
}
