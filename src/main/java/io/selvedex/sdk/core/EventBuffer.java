package io.selvedex.sdk.core;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;

import java.util.LinkedList;
import java.util.List;

/**
 * The stage in front of the event dispatcher: a buffered event goes on at once, while added
 * events wait in memory until they are flushed as a group.
 */
public class EventBuffer {
    public static class Config {
        public int bufferSize = 10;
    }

    public final Config config = new Config();
    public final List<EventModel> events = new LinkedList<>();
    public final EventDispatcher2 dispatcher;

    public EventBuffer(EventDispatcher2 dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Skips the in-memory list: the event goes straight to the dispatcher, then the upload
     * threshold is checked.
     */
    public void buffer(EventModel eventModel, Completion<Result<Response>> completion) {
        dispatcher.sendEvent(eventModel, completion);
        dispatcher.checkUploadThreshold();
    }

    public synchronized void add(EventModel eventModel) {
        events.add(eventModel);
    }

    /** Sends on those of the group that still wait in memory. */
    public void flush(List<EventModel> group, Completion<Result<Response>> completion) {
        LinkedList<EventModel> waiting = new LinkedList<>();
        // Only events still held in memory are taken. An event that flushAll or an earlier flush
        // already passed on is not sent twice. Models are matched by equals.
        synchronized (this) {
            for (EventModel model : group) {
                if (events.remove(model)) {
                    waiting.add(model);
                }
            }
        }
        // Runs even when none of the group was still waiting, so the dispatcher can get an empty
        // list.
        dispatcher.sendEvents(waiting, completion);
        dispatcher.checkUploadThreshold();
    }

    /** Sends every stored event now. */
    public void flush(Completion<Result<Empty>> completion) {
        dispatcher.flushUnsentEvents(completion);
    }

    /** Passes on whatever still waits in memory. */
    public void flushAll() {
        List<EventModel> waiting;
        // Copies and clears under the lock, so events added meanwhile wait for the next flush.
        // Sending happens outside the lock.
        synchronized (this) {
            waiting = new LinkedList<>(events);
            events.clear();
        }
        if (!waiting.isEmpty()) {
            // No completion is given, so nothing learns the outcome.
            dispatcher.sendEvents(new LinkedList<>(waiting), null);
            dispatcher.checkUploadThreshold();
        }
    }
}
