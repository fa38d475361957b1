package io.selvedex.sdk.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * The first SDK version's database, when an upgraded install still has it: a string_store of
 * values and a table of unsent events.
 */
public class V1Database {
    public static final String NAME = "abrix.sql";
    public final SQLiteDatabase database;

    public V1Database(Context context) {
        File file = context.getDatabasePath(NAME);
        // Opened only if the file exists, so a fresh install never creates it. The field stays
        // null then.
        this.database = file.exists() ? SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE) : null;
    }

    public boolean exists() {
        if (database == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // One row is enough: either table alone makes this true.
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)",
                    new String[]{"string_store", "events"});
            return cursor.moveToFirst();
        } finally {
            CommonUtils.close(cursor);
        }
    }

    /**
     * database is used without a null check, so exists() has to be true first.
     */
    public String getValue(String key) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT value FROM string_store WHERE key = ?", new String[]{key});
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            AbxLog.w(e, true);
            return null;
        } finally {
            CommonUtils.close(cursor);
        }
    }

    /** A first-version event in the current event form; both versions keep the same fields. */
    public JSONObject convertEvent(JSONObject event) {
        // Returns the same object unchanged.
        return event;
    }
}
