package io.selvedex.sdk.remote;

/**
 * A shown notification's id and time.
 */
public class PushEvent {
    /**
     * Both fields are final, so an event never changes once made.
     */
    public final int eventId;
    public final long timestamp;

    public PushEvent(int eventId, long timestamp) {
        this.eventId = eventId;
        this.timestamp = timestamp;
    }
}
