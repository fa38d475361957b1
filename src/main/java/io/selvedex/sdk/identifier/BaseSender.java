/*
 * Base for senders that store a boolean or integer in the DataRegistry as a DataItem, tagged with
 * the concrete subclass's class name.
 */
package io.selvedex.sdk.identifier;

import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;

public abstract class BaseSender {
    public DataRegistry dispatcher;

    public BaseSender(DataRegistry dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void sendBooleanEvent(DataKey componentKey, Boolean isNew, int isUniqueBy, boolean shouldSave) {
        // The value is stored as its string form, so true becomes "true"; a null Boolean throws
        // NullPointerException at toString.
        DataItem success = new DataItem(componentKey, isNew.toString(), isUniqueBy, getClass().getName(), shouldSave);
        dispatcher.putUnit(success);
    }

    public void sendIntegerEvent(DataKey componentKey, Integer isNew, int isUniqueBy, boolean shouldSave) {
        DataItem success = new DataItem(componentKey, isNew.toString(), isUniqueBy, getClass().getName(), shouldSave);
        dispatcher.putUnit(success);
    }
}
