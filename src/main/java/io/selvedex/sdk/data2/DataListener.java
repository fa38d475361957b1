package io.selvedex.sdk.data2;

import io.selvedex.sdk.data.DataItem;

/**
 * Told when the item under a key it listens to changes.
 */
public interface DataListener {
    /**
     * Receives the item as it was before the change and as it is after.
     */
    void onDataChanged(DataItem oldItem, DataItem newItem);
}
