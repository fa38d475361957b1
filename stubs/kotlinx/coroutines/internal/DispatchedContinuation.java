// Stand-in for kotlinx.coroutines' dispatched continuation.
package kotlinx.coroutines.internal;

import coroutine.Resumable;

public abstract class DispatchedContinuation implements Resumable {
    public boolean released;

    public void release() {
        released = true;
    }
}
