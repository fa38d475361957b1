/*
 * Records user-property commands in a FIFO queue in call order; put returns this, so calls can be
 * chained.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONObject;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A batch of user-property changes: each put replaces a property, and a null value removes it.
 */
public class SdkEvent {
    public enum CommandType {
        Replace,
        Remove
    }

    public static class CommandUnit {
        public String key;
        public final Object value;
        public final CommandType type;

        public CommandUnit(String key, Object value, CommandType type) {
            this.key = key;
            this.value = value;
            this.type = type;
        }
    }

    public final Queue<CommandUnit> commandQueue = new LinkedList<>();

    public SdkEvent put(String key, Object value) {
        // Both Java null and JSONObject.NULL mean removal, and a Remove unit stores null as its
        // value. Duplicate keys are kept in order: put("a", 1).put("a", null) queues a Replace and
        // then a Remove.
        boolean remove = value == null || value == JSONObject.NULL;
        commandQueue.add(new CommandUnit(key, remove ? null : value, remove ? CommandType.Remove : CommandType.Replace));
        return this;
    }
}
