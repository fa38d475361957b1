/*
 * The response callback for the forget-me request. On success it stores 1 under
 * LONG_GDPR_FORGETME_SERVER_SYNC, persisted with priority 5, in the registry passed as extra. On
 * failure it only logs a warning with the status code.
 */
package io.selvedex.sdk.data2;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.network.AsyncTask;

/**
 * Marks the "forget me" request as synced once the server has it.
 */
public class GdprRequestCallback implements AsyncTask.ResponseCallback {
    public final RepositoryImpl repository;

    public GdprRequestCallback(RepositoryImpl repository) {
        this.repository = repository;
    }

    @Override
    public void onSuccess(String body, int responseCode, Object extra) {
        ((DataRegistry) extra).putUnit(new DataItem(DataKey.LONG_GDPR_FORGETME_SERVER_SYNC, 1L, 5, GdprRequestCallback.class.getName(), true));
    }

    @Override
    public void onFailure(int responseCode, Object extra) {
        AbxLog.w("GDPR request failed: " + responseCode, true);
    }
}
