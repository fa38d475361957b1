/*
 * Saves action history received from the server into the local table and clears previously synced
 * rows. Both operations report failure through a Result instead of throwing. Each server entry
 * becomes one insert through the ActionHistoryDbHelper built in the constructor, marked as synced.
 */
package io.selvedex.sdk.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.selvedex.sdk.core.Optional;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.domain.model.ActionHistoryError;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionHistoryStore {
    public Context context;
    public ActionHistoryDbHelper database;

    /**
     * The DataRegistry argument is not kept; only the context is stored and used to open the
     * database helper.
     */
    public ActionHistoryStore(Context context, DataRegistry store) {
        this.context = context;
        this.database = new ActionHistoryDbHelper(this.context);
    }

    public static String emptyString() {
        return "";
    }

    public Result<Empty> saveServerActionHistory(JSONArray actionHistoryArray) {
        Result<Empty> result = Success.empty();
        // Each entry is handled on its own, so a bad entry does not stop the rest; with three
        // entries where the second fails, the first and third are saved and the error result is
        // returned.
        for (int i = 0; i < actionHistoryArray.length(); i++) {
            try {
                JSONObject historyObject = actionHistoryArray.getJSONObject(i);
                // optString and the other opt getters return defaults for missing keys instead of
                // throwing, and the synced flag is always true because these rows come from the
                // server.
                database.insertActionHistory(
                        historyObject.optString("id"),
                        historyObject.optString("type"),
                        Optional.of(historyObject.optJSONObject("contents")).map(JSONObject::toString).orElseGet(() -> null),
                        historyObject.optLong("timestamp"),
                        historyObject.optString("campaign_id"),
                        historyObject.optInt("campaign_revision_no"),
                        historyObject.optString("step_id"),
                        historyObject.optString("cycle_time"),
                        historyObject.optString("action_group"),
                        true,
                        historyObject.optBoolean("is_read"));
            } catch (Exception e) {
                result = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
            }
        }
        return result;
    }

    public Result<Empty> clearSyncedActionHistory() {
        Result<Empty> result;
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            // Deletes every row flagged as synced in one statement, leaving local unsynced rows in
            // place.
            int deletedRow = db.delete("ActionHistory", "IsServerSynced = 1", null);
            AbxLog.d("clearSyncedActionHistoryInLocalDB: Deleted row count = " + deletedRow, true);
            result = Success.empty();
        } catch (Exception e) {
            result = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        return result;
    }
}
