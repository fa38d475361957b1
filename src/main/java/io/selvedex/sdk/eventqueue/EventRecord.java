/*
 * Mutable record of one event as the queue holds it, with its timing values and its sent and
 * failure counters. The first constructor creates a new event, and the other two rebuild one from
 * stored values.
 */
package io.selvedex.sdk.eventqueue;

import io.selvedex.sdk.utils.CommonUtils;

import java.util.Map;

public class EventRecord {
    public final String category;
    public final String name;
    public final String label;
    public final long timestamp;
    public final long deadline;
    public String eventId;
    public String createdAtUtc;
    public long sentCount;
    public long failCount;
    public Map<String, Object> properties;


    /**
     * Reads the clock once and uses that instant for both eventId and createdAtUtc, so both
     * describe the same moment; name stays null and both counters start at zero.
     */
    public EventRecord(String category, String label, Map<String, Object> eventProperties, long timestamp, long deadline) {
        long currentTimeMillis = System.currentTimeMillis();
        this.createdAtUtc = CommonUtils.getCurrentUTCInDBFormat(currentTimeMillis);
        this.name = null;
        this.eventId = CommonUtils.randomUUIDWithCurrentTime(currentTimeMillis);
        this.category = category;
        this.label = label;
        this.properties = eventProperties;
        this.timestamp = timestamp;
        this.deadline = deadline;
        this.sentCount = 0;
        this.failCount = 0;
        // Assigns the same value as the first line, so createdAtUtc is unchanged.
        this.createdAtUtc = CommonUtils.getCurrentUTCInDBFormat(currentTimeMillis);
    }

    /**
     * createdAtUtc ends as the passed argument: the value from the clock on the first line is
     * replaced on the last. Both counters restart at zero.
     */
    public EventRecord(String eventId, String name, String category, String label, Map<String, Object> properties, long timestamp, long deadline, String createdAtUtc) {
        this.createdAtUtc = CommonUtils.getCurrentUTCInDBFormat();
        this.name = null;
        this.eventId = eventId;
        this.category = category;
        this.label = label;
        this.properties = null;
        this.timestamp = timestamp;
        this.deadline = deadline;
        this.sentCount = 0;
        this.failCount = 0;
        this.createdAtUtc = createdAtUtc;
    }



    /**
     * Copies every argument as given, including both counters; the value from the clock is again
     * replaced by the passed createdAtUtc.
     */
    public EventRecord(String eventId, String name, String category, String label, Map<String, Object> properties, long timestamp, long deadline, long sentCount, long failCount, String createdAtUtc) {
        this.createdAtUtc = CommonUtils.getCurrentUTCInDBFormat();
        this.name = name;
        this.eventId = eventId;
        this.category = category;
        this.label = label;
        this.properties = properties;
        this.timestamp = timestamp;
        this.deadline = deadline;
        this.sentCount = sentCount;
        this.failCount = failCount;
        this.createdAtUtc = createdAtUtc;
    }


}
