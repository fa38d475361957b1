/*
 * Reads and writes push notification settings and stored push events. Icon names and the
 * notification colour go to the data registry reached through the PushHandler, while event rows go
 * to the push_store table through the EventStore, which both row methods cast to
 * PushDatabaseHelper, so it must be one. In the row methods an SQLite failure or a stack overflow
 * is logged and the whole database file is deleted.
 */
package io.selvedex.sdk.push;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.controller.PushHandler;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.controller.SettingsProvider;
import io.selvedex.sdk.data.DataItem;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.data2.DataRegistry;

public class PushEventDao {
    public PushHandler controller;
    public EventStore store;

    public PushEventDao(PushHandler controller, EventStore store) {
        this.controller = controller;
        this.store = store;
    }

    /**
     * Returns "" when the handler has no controller or the registry lookup throws, for example
     * when that controller is not an SdkController, and null when the registry holds no large icon
     * name, because null is the default passed in.
     */
    public String getLargeIconValue() {
        String largeIconValue = "";
        PushHandler pushHandler = this.controller;
        SettingsProvider controller = pushHandler.controller;
        if (controller != null) {
            try {
                DataRegistry dataRegistry = ((SdkController) pushHandler.controller).dataRegistry;
                largeIconValue = dataRegistry.getString(DataKey.STRING_PUSH_DB_LARGE_ICON_NAME, (String) null);
            } catch (Exception error) {
                AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + error.toString(), true);
            }
            if (largeIconValue == null) {
                AbxLog.d("ERROR :: can't get large_icon_value", true);
            }
        }
        return largeIconValue;
    }

    /**
     * Both icon names are stored on every call, even when null; the colour is stored only when
     * argb is not -1, widened to long with its sign, so 0xFFFF0000 (int -65536) is saved as
     * -65536L. An exception skips the remaining writes but keeps those already made.
     */
    public void setPushProperties(String smallIconName, String largeIconName, int argb) {
        PushHandler pushHandler = this.controller;
        try {
            DataItem dataSet = new DataItem(DataKey.STRING_PUSH_DB_SMALL_ICON_NAME, smallIconName, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true);
            pushHandler.getDataRegistry().putUnit(dataSet);
            dataSet = new DataItem(DataKey.STRING_PUSH_DB_LARGE_ICON_NAME, largeIconName, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true);
            pushHandler.getDataRegistry().putUnit(dataSet);
            if (argb != -1) {
                dataSet = new DataItem(DataKey.LONG_PUSH_DB_ARGB, Long.valueOf(argb), 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true);
                pushHandler.getDataRegistry().putUnit(dataSet);
            }
        } catch (Exception error) {
            AbxLog.d("ERROR :: can't set push properties", true);
        }
    }


    /**
     * Returns the number of rows whose event_id matches (0 when none), or -1 after a logged SQLite
     * error or stack overflow. It holds the helper's lock, the same one getEvents uses; other
     * exceptions reach the caller.
     */
    public long deletePushEvent(int eventId) {
        PushDatabaseHelper helper = (PushDatabaseHelper) this.store;
        long deleted = -1L;
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                deleted = db.delete("push_store", "event_id=?", new String[]{String.valueOf(eventId)});
            } catch (SQLiteException error) {
                AbxLog.w(String.format("deletePushEvent from %s failed: %s", "push_store", error.getMessage()), true);
                helper.deleteDatabaseFile();
            } catch (StackOverflowError error) {
                AbxLog.w(String.format("deletePushEvent from %s failed: %s", "push_store", error.getMessage()), true);
                helper.deleteDatabaseFile();
            }
        }
        return deleted;
    }

    /**
     * A null title writes nothing. Conflict code 5 is SQLiteDatabase.CONFLICT_REPLACE, but the
     * values carry no id and event_id has no unique constraint, so each call adds a row and
     * repeated event ids accumulate until deletePushEvent removes them all.
     */
    public void insertOrReplacePushEvent(String title, String content, int eventId, long notificationTime, int isStack) {
        PushDatabaseHelper helper = (PushDatabaseHelper) this.store;
        if (title != null) {
            String message;
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("event_id", eventId);
                cv.put("reserved_time", notificationTime);
                cv.put("title", title);
                cv.put("content", content);
                cv.put("is_stacked", isStack);

                long result = db.insertWithOnConflict("push_store", null, cv, 5);
                if (result == -1L) {
                    AbxLog.w("insertOrReplacePushEventToTable Failed", true);
                }
                // Returning here means the log and file deletion below run only after one of the
                // two catch arms; an insert that returns -1 is only logged.
                return;
            } catch (SQLiteException error) {
                message = String.format("insertOrReplacePushEvent in %s failed: %s", "push_store", error.getMessage());
            } catch (StackOverflowError error) {
                message = String.format("insertOrReplacePushEvent in %s failed: %s", "push_store", error.getMessage());
            }
            AbxLog.w(message, true);
            helper.deleteDatabaseFile();
        }
    }
}
