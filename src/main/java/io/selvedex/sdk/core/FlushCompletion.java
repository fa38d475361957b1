package io.selvedex.sdk.core;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.eventqueue.EventPackage;

import java.util.Queue;

/**
 * Hands a package's send result on; a package that could not be sent is stored again with the
 * events saved since, because flushPackage cleared the store before sending.
 */
public class FlushCompletion implements Completion<Result<Response>> {
    public final EventQueueManager manager;
    public final Completion<Result<Response>> callback;

    public FlushCompletion(EventQueueManager manager, Completion<Result<Response>> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Holds the manager's lock across load and save. The stored events come first, then this
     * package's, all merged into one package.
     */
    public void keep(EventPackage eventPackage) {
        synchronized (manager) {
            Queue<EventModel> events = manager.flattenPackages(manager.loadUnsentPackages());
            events.addAll(eventPackage.eventModels);
            manager.saveUnsentPackage(new EventPackage(events));
        }
    }

    @Override
    public void handle(Result<Response> result) {
        // Only passes the result on; keep is not called from here.
        callback.handle(result);
    }
}
