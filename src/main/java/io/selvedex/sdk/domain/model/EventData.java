package io.selvedex.sdk.domain.model;

/**
 * One event with the common block it is sent with.
 */
public class EventData {
    public final EventModel event;
    public final CommonInfo commonInfo;

    /**
     * Both references are stored as given and neither is checked for null.
     */
    public EventData(EventModel event, CommonInfo commonInfo) {
        this.event = event;
        this.commonInfo = commonInfo;
    }
}
