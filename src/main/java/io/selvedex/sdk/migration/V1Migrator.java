/*
 * Copies a first-version install's user properties into UserPropertyManager. Both public methods
 * go through apply, which collects the chosen keys into one SdkEvent and hands it to applyCommand
 * in a single call. migrateUserProperties takes every key. mergeUserProperties skips keys the
 * manager already holds.
 */
package io.selvedex.sdk.migration;

import io.selvedex.sdk.core.EventQueueManager;
import io.selvedex.sdk.core.UserPropertyManager;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.SdkEvent;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Brings a first-version install's values, user properties and events into this version.
 */
public class V1Migrator {
    public final V1Database v1Database;
    public final DataRegistry registry;
    public final UserPropertyManager userPropertyManager;
    public final EventQueueManager eventQueueManager;

    public V1Migrator(V1Database v1Database, DataRegistry registry, UserPropertyManager userPropertyManager, EventQueueManager eventQueueManager) {
        this.v1Database = v1Database;
        this.registry = registry;
        this.userPropertyManager = userPropertyManager;
        this.eventQueueManager = eventQueueManager;
    }

    public void migrateUserProperties(JSONObject properties) {
        apply(properties, true);
    }

    /** Adds the first version's properties that this version does not have. */
    public void mergeUserProperties(JSONObject properties) {
        apply(properties, false);
    }

    private void apply(JSONObject properties, boolean replace) {
        SdkEvent event = new SdkEvent();
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // For example, with existing {a:1} and input {a:2, b:3}, replace puts a:2 and b:3 into
            // the event, while merge puts only b:3. An empty input still calls applyCommand with
            // an empty event.
            if (replace || !userPropertyManager.properties.containsKey(key)) {
                // opt returns the raw JSON value, which is JSONObject.NULL for a JSON null.
                event.put(key, properties.opt(key));
            }
        }
        userPropertyManager.applyCommand(event);
    }
}
