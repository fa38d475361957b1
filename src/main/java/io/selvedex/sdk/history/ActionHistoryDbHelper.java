/*
 * Keeps a local SQLite table of action history entries keyed by HistoryId, with two 0/1 flags per
 * row: whether the row came from the server and whether it was read. A schema change in either
 * direction drops the table and rebuilds it empty instead of migrating rows. Inserts overwrite an
 * existing row with the same id. The queries select rows by a list of action types, optionally as
 * one page. The deletes are filtered on the synced flag and the timestamp. Each method opens the
 * database itself, so callers need no setup call first.
 */
package io.selvedex.sdk.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionHistoryDbHelper extends SQLiteOpenHelper {
    public ActionHistoryDbHelper.Sentinel lock = new Sentinel();

    public ActionHistoryDbHelper(Context context) {
        // The database file is "ActionHistory.db" at schema version 1; SQLiteOpenHelper runs
        // onCreate on first open and onUpgrade or onDowngrade when the stored version differs from
        // 1.
        super(context, "ActionHistory.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // HistoryId is UNIQUE, which is what lets CONFLICT_REPLACE in insertActionHistory
        // overwrite an older row with the same id; the two flag columns default to 0, meaning
        // false.
        String creatActionHistoryTableScript = "CREATE TABLE IF NOT EXISTS ActionHistory (HistoryId TEXT UNIQUE, ActionType TEXT ,TimeStamp INT, StepId TEXT, CycleTime TEXT, Contents TEXT, CampaignRevisionNO INT, CampaignId TEXT, GroupCode TEXT, IsServerSynced INT DEFAULT 0, IsRead INT DEFAULT 0)";
        db.execSQL(creatActionHistoryTableScript);
        AbxLog.d("ActionHistory Database onCreate", true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is discarded on upgrade; onCreate then recreates the table empty.
        String dropActionHistoryTableScript = "DROP TABLE IF EXISTS ActionHistory";
        db.execSQL(dropActionHistoryTableScript);
        this.onCreate(db);
        AbxLog.d("ActionHistory Database onUpgrade", true);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Handles a stored version newer than 1 by rebuilding the table empty and setting version
        // 1; a failure here is only logged, so opening the database carries on.
        try {
            String recreateActionHistoryTableScript = "CREATE TABLE IF NOT EXISTS ActionHistory (HistoryId TEXT UNIQUE, ActionType TEXT ,TimeStamp INT, StepId TEXT, CycleTime TEXT, Contents TEXT, CampaignRevisionNO INT, CampaignId TEXT, GroupCode TEXT, IsServerSynced INT DEFAULT 0, IsRead INT DEFAULT 0)";
            String dropActionHistoryTableScript = "DROP TABLE IF EXISTS ActionHistory";
            db.execSQL(dropActionHistoryTableScript);
            db.execSQL(recreateActionHistoryTableScript);
            db.setVersion(1);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }

    }

    public void insertActionHistory(String historyId, String actionType, String contents, long timeStamp, String campaignId, int revisionNo, String stepId, String cycleTimeId, String groupCode, boolean isServerSynced, boolean isRead) throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("HistoryId", historyId);
        values.put("ActionType", actionType);
        values.put("Contents", contents);
        values.put("TimeStamp", timeStamp);
        values.put("CampaignId", campaignId);
        values.put("CampaignRevisionNO", revisionNo);
        values.put("StepId", stepId);
        values.put("CycleTime", cycleTimeId);
        values.put("GroupCode", groupCode);
        // Both flags end up as 0 or 1 in the row, and the readers below treat only 1 as true.
        values.put("IsServerSynced", isServerSynced);
        values.put("IsRead", isRead);
        // With CONFLICT_REPLACE, a row whose HistoryId already exists is replaced rather than
        // rejected, so saving the same entry twice leaves one row; -1 is the only failure signal,
        // and it is turned into an exception for the caller.
        long newRowId = db.insertWithOnConflict("ActionHistory", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (newRowId == -1L) {
            AbxLog.d("Insert to ActionHistoryTable fail", true);
            throw new Exception("Insert to ActionHistoryTable fail");
        } else {
            AbxLog.d("Insert Success, newRowId in ActionHistoryTable : " + newRowId, true);
        }
    }

    public void deleteActionHistory(String historyId, long timestamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A row is removed only if id, exact timestamp and synced flag all match; for example, an
        // unsynced row with the same id and timestamp stays.
        int deletedRows = db.delete("ActionHistory", "HistoryId = ? AND TimeStamp = " + timestamp + " AND IsServerSynced = 1", new String[]{String.valueOf(historyId)});
        AbxLog.d("deleteActionHistory: Deleted row count = " + deletedRows, true);
    }


    public void deleteOutdatedPushData(long timeStamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes unsynced rows strictly older than the cutoff; with a cutoff of 1000, a row at
        // 999 is deleted but one at 1000 is kept.
        int deletePushCount = db.delete("ActionHistory", "IsServerSynced = 0 AND TimeStamp < " + timeStamp, null);
        AbxLog.d("deleteOutdatedPushData: Deleted row count = " + deletePushCount, true);
    }

    public List<ActionHistory> getActionHistoryByTypes(List<String> types) {
        SQLiteDatabase db = this.getReadableDatabase();
        StringBuilder queryFilter = new StringBuilder();
        List<ActionHistory> historyList = new ArrayList<>();
        String[] typeArgs = new String[types.size()];

        // For types ["open", "click"] the loop yields "?, ?" with typeArgs {"open", "click"}; the
        // separator is skipped after the last entry so the IN list stays valid.
        for(int i = 0; i < types.size(); ++i) {
            // each type is bound as a query parameter
            typeArgs[i] = String.valueOf(types.get(i));
            queryFilter.append("?");
            if (i < types.size() - 1) {
                queryFilter.append(", ");
            }
        }

        String getActionHistoryQuery = "SELECT * FROM ActionHistory WHERE ActionType IN (" + queryFilter.toString() + ")";
        AbxLog.d("getActionHistoryQuery: " + getActionHistoryQuery, true);
        Cursor cursor = db.rawQuery(getActionHistoryQuery, typeArgs);

        try {
            while(cursor.moveToNext()) {
                // Only HistoryId, ActionType, Contents, TimeStamp, GroupCode and the two flags go
                // into the model; campaign, step and cycle columns are not read, and a flag counts
                // as true only when it equals 1.
                ActionHistory actionHistory = new ActionHistory(cursor.getString(cursor.getColumnIndex("HistoryId")), cursor.getString(cursor.getColumnIndex("ActionType")), cursor.getString(cursor.getColumnIndex("Contents")), cursor.getLong(cursor.getColumnIndex("TimeStamp")), CommonUtils.convertNullStringToNull(cursor.getString(cursor.getColumnIndex("GroupCode"))), cursor.getInt(cursor.getColumnIndex("IsServerSynced")) == 1, cursor.getInt(cursor.getColumnIndex("IsRead")) == 1);
                historyList.add(actionHistory);
            }
        } catch (Throwable e) {
            // Closes the cursor before rethrowing and attaches any close failure as suppressed, so
            // the original error is the one the caller sees.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
            }

            throw e;
        }

        // Reached only after every row was read; the returned list is empty when no row matches.
        cursor.close();
        return historyList;
    }

    public List<ActionHistory> getActionHistoryPage(int offset, int limit, List<String> types) {
        SQLiteDatabase db = this.getReadableDatabase();
        StringBuilder queryFilter = new StringBuilder();
        List<ActionHistory> historyList = new ArrayList<>();
        String[] typeArgs = new String[types.size()];

        for(int i = 0; i < types.size(); ++i) {
            // each type is bound as a query parameter
            typeArgs[i] = String.valueOf(types.get(i));
            queryFilter.append("?");
            if (i < types.size() - 1) {
                queryFilter.append(", ");
            }
        }

        // LIMIT and OFFSET are appended as numbers; with offset 20 and limit 10, at most 10
        // matching rows are returned, starting at the 21st match.
        String getActionHistoryQuery = "SELECT * FROM ActionHistory WHERE ActionType IN (" + queryFilter.toString() + ") LIMIT " + limit + " OFFSET " + offset;
        AbxLog.d("getActionHistoryQuery: " + getActionHistoryQuery, true);
        Cursor cursor = db.rawQuery(getActionHistoryQuery, typeArgs);

        try {
            while(cursor.moveToNext()) {
                // Same row-to-model mapping as getActionHistoryByTypes, so a change to the columns
                // read must be made in both places.
                ActionHistory actionHistory = new ActionHistory(cursor.getString(cursor.getColumnIndex("HistoryId")), cursor.getString(cursor.getColumnIndex("ActionType")), cursor.getString(cursor.getColumnIndex("Contents")), cursor.getLong(cursor.getColumnIndex("TimeStamp")), CommonUtils.convertNullStringToNull(cursor.getString(cursor.getColumnIndex("GroupCode"))), cursor.getInt(cursor.getColumnIndex("IsServerSynced")) == 1, cursor.getInt(cursor.getColumnIndex("IsRead")) == 1);
                historyList.add(actionHistory);
            }
        } catch (Throwable e) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
            }

            throw e;
        }

        cursor.close();
        return historyList;
    }

    public long getLastServerTimeStamp() {
        SQLiteDatabase db = this.getReadableDatabase();
        // MAX without GROUP BY always yields exactly one row; when no synced row exists its value
        // is NULL, which getLong reads as 0.
        String getLastServerTimeStampQuery = "SELECT MAX(TimeStamp) FROM ActionHistory WHERE IsServerSynced = 1";
        AbxLog.d("getLastServerTimeStampQuery: " + getLastServerTimeStampQuery, true);
        // Default result, kept when the cursor is null.
        long maxTimestamp = 0L;
        Cursor cursor = db.rawQuery(getLastServerTimeStampQuery, null);

        long lastTimestamp;
        // The labelled blocks route all three outcomes: a null cursor breaks out of noCursor, a
        // normal read closes the cursor and breaks out of readCursor, and an error closes it and
        // rethrows.
        readCursor:
        {
            noCursor: {
                try {
                    if (cursor == null) {
                        break noCursor;
                    }

                    // The result of moveToFirst is not checked, since the aggregate query above
                    // always returns one row.
                    cursor.moveToFirst();
                    maxTimestamp = cursor.getLong(0);
                } catch (Throwable e) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Throwable closeError) {
                            e.addSuppressed(closeError);
                        }
                    }

                    throw e;
                }

                if (cursor != null) {
                    cursor.close();
                }
                break readCursor;
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        lastTimestamp = maxTimestamp;
        return lastTimestamp;
    }

    public static class Sentinel {
        public Sentinel() {
        }
    }
}
