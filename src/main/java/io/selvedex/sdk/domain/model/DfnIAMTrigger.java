package io.selvedex.sdk.domain.model;

/**
 * A campaign's trigger: its type, the "category:name" event it waits for, and its priority.
 */
public class DfnIAMTrigger {
    public final String type;
    public final String evt;
    public final int priority;

    public DfnIAMTrigger(String type, String evt, int priority) {
        this.type = type;
        this.evt = evt;
        this.priority = priority;
    }

    /**
     * Gives type + ":abx:login:2" for evt "abx:login" and priority 2. evt carries its own colon,
     * so this splits on ':' into four parts.
     */
    @Override
    public String toString() {
        return type + ":" + evt + ":" + priority;
    }
}
