/*
 * A Runnable that merges all stored unsent packages into one queue of events and, if any events
 * exist, sends them through the manager as a single new package.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.eventqueue.EventPackage;

import java.util.Queue;

/**
 * Sends every stored event now.
 */
public class FlushTask implements Runnable {
    public final EventQueueManager manager;

    public FlushTask(EventQueueManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Queue<EventModel> events = manager.flattenPackages(manager.loadUnsentPackages());
        if (!events.isEmpty()) {
            // The result is dropped because the completion does nothing, so a caller of run never
            // learns whether the send worked.
            manager.flushPackage(new EventPackage(events), result -> {
            });
        }
    }
}
