// Stand-in for Firebase Messaging's RemoteMessage: a message built from its data map.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    public static final int PRIORITY_HIGH = 1;
    private final Map<String, String> data;
    private final String from;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public int getPriority() {
        // Always high here; Firebase reads the priority from the message.
        return PRIORITY_HIGH;
    }

    public int getOriginalPriority() {
        return PRIORITY_HIGH;
    }

    public Map<String, String> getData() {
        return data;
    }
}
