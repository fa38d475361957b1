// Stand-in for Play Billing's client: connection state, and calls run on a worker thread with a
// time-out on the given handler.
package billing;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import logging.BillingLogger;

public class StoreClient {
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int connectionState;
    public boolean productDetailsSupported;
    public final BillingLogger logger = new BillingLogger();
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public boolean isReady() {
        return connectionState == 2;
    }

    public Handler resultHandler() {
        return handler;
    }

    public Future runAsync(Callable task, long timeoutMs, Runnable onTimeout, Handler timeoutHandler) {
        Future future = executor.submit(task);
        timeoutHandler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, (long) (timeoutMs * 0.95));
        return future;
    }
}
