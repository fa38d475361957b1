/*
 * Stores scheduled push events in a single SQLite table, push_store, inside a database file whose
 * name depends on the app key. onCreate builds the table, while onUpgrade and onDowngrade drop and
 * rebuild it, so stored rows do not survive a version change. getEvents reads every row in id
 * order into a JSON array; on an SQLite failure or stack overflow it deletes the database file and
 * returns the rows gathered before the failure. The helper is also the EventStore that
 * PushEventDao casts back to this class.
 */
package io.selvedex.sdk.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

    public class PushDatabaseHelper extends SQLiteOpenHelper implements EventStore {
        private static final String PUSH_STORE_NAME = "push_store";
        private static final int DATABASE_VERSION = 2;

        public File databaseFile;
        public static PushDatabaseHelper instance;

        /**
         * A null, empty or "default_instance" key gives the shared name abrix.v2.sql; any other
         * key is appended, so key "abc" opens abrix.v2.sql_abc and each key keeps its own file.
         */
        public static String getDatabaseName(String appKey) {
            return !CommonUtils.isNullOrEmpty(appKey) && !appKey.equals("default_instance") ? "abrix.v2.sql_" + appKey : "abrix.v2.sql";
        }

        /**
         * Deletes the file located in the constructor; the boolean from File.delete is ignored and
         * only thrown exceptions are logged.
         */
        public final void deleteDatabaseFile() {
            try {
                this.databaseFile.delete();
            } catch (Exception error) {
                AbxLog.e(error, true);
            }

        }
        /**
         * The CREATE statement repeats the one in onCreate, and the two must stay identical or a
         * rebuilt table differs from a fresh one.
         */
        public final void recreateTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS push_store");
            db.execSQL("CREATE TABLE IF NOT EXISTS push_store (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,event_id INTEGER,reserved_time INTEGER,is_stacked INTEGER,title TEXT,content TEXT);");
        }

        public PushDatabaseHelper(Context context, String appKey) {
            super(context, getDatabaseName(appKey), null, DATABASE_VERSION);
            // Uses the same name given to super, so deleteDatabaseFile removes exactly the file
            // this helper opens.
            this.databaseFile = context.getDatabasePath(getDatabaseName(appKey));
        }

        /**
         * Synchronized on this helper, the lock PushEventDao.deletePushEvent also takes, so a read
         * never overlaps that delete. reserved_time is returned under the key notification_time.
         */
        public synchronized JSONArray getEvents() throws org.json.JSONException {
            JSONArray array = new JSONArray();
            Cursor c = null;
            try {
                // The cursor indexes 0 to 5 below follow this column array; rows come out in
                // AUTOINCREMENT id order, which is insertion order.
                c = this.getReadableDatabase().query(PUSH_STORE_NAME,new String[]{"id","event_id","reserved_time","title","content","is_stacked"}, null, null, null, null,"id ASC", null);

                 while (c.moveToNext()) {
                    int id = c.getInt(0);
                     int eventId = c.getInt(1);
                     long reservedTime = c.getLong(2);
                     String title = c.getString(3);
                     String content = c.getString(4);
                     int isStacked = c.getInt(5);

                    JSONObject eventObject = new JSONObject();
                    eventObject.put("id", id);
                     eventObject.put("eventId",eventId);
                     eventObject.put("notification_time",reservedTime);
                    eventObject.put("title", title);
                    eventObject.put("content", content);

                    array.put(eventObject);
                }
            } catch (SQLiteException error) {
                AbxLog.w(String.format("getEvents from %s failed: %s", PUSH_STORE_NAME, error.getMessage()), true);
                this.deleteDatabaseFile();
            } catch (StackOverflowError error) {
                AbxLog.w(String.format("getEvents from %s failed: %s", PUSH_STORE_NAME, error.getMessage()), true);
                this.deleteDatabaseFile();
            } catch (Exception error) {
                AbxLog.w(error, true);
            } finally {
                CommonUtils.close(c);
            }
            return array;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS push_store (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,event_id INTEGER,reserved_time INTEGER,is_stacked INTEGER,title TEXT,content TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper sends a falling version to onDowngrade, so this branch only runs
            // when called directly; it still rebuilds the table.
            if (oldVersion > newVersion) {
                AbxLog.e("onUpgrade() with invalid oldVersion and newVersion", true);
                this.recreateTable(db);
                return;
            }
            // With DATABASE_VERSION 2 every upgrade arrives with newVersion 2, so this always
            // rebuilds the table and existing rows are lost.
            if (newVersion > 1) {
                this.recreateTable(db);
            }

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                this.recreateTable(db);
                // Stamps the database as version 2 after the rebuild; a failure in either step is
                // logged, not rethrown.
                db.setVersion(2);
            } catch (Exception error) {
                AbxLog.e(error, true);
            }

        }
    }
