/*
 * Stores tracked event payloads as JSON text in one SQLite table and reads them back in batches.
 * One adapter exists per application context and wraps an SQLiteOpenHelper subclass that creates
 * the table and its time index, checks free disk space and deletes the database file after an
 * SQLite error. addJSON inserts a row together with a hash of its text and returns that token's
 * row count. generateDataString reads the oldest rows, drops those whose hash no longer matches,
 * and returns the last id read so cleanupEvents can delete every row up to it.
 */
package com.dravorio.sdk.analyze.pzdatacollector;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.dravorio.sdk.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注释：sqllite数据库增删改查数据
 */
class DatabaseAdapter {

    private static final String KEY_DATA = "clickdata";
    /**
     * Holds String.valueOf of the payload's String.hashCode; generateDataString recomputes it and
     * skips rows whose stored text no longer matches.
     */
    private static final String KEY_DATA_HASH_CODE = "data_hash";
    private static final String KEY_CREATED_AT = "creattime";
    private static final String KEY_TOKEN = "token";
    private static final String TAG = "PZData.DatabaseAdapter";
    /**
     * Same values addJSON returns as literals: -2 when low space could not be relieved, -1 after
     * an SQLite error.
     */
    private static final int DB_OUT_OF_MEMORY_ERROR = -2;
    private static final int DB_UPDATE_ERROR = -1;
    /**
     * Raising this makes onUpgrade drop and recreate the table, discarding every stored event.
     */
    private static final int DB_VERSION = 1;
    private static final String DATABASE_NAME = "mypzdata";
    /**
     * Rows of different tokens share this table; the token column defaults to an empty string, and
     * per-token counts, reads and deletes filter on it.
     */
    private static final String CREATE_EVENTS_TABLE =
        "CREATE TABLE " + Table.EVENTS.getName() +
            " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY_DATA + " TEXT NOT NULL, " +
            KEY_DATA_HASH_CODE + " TEXT NOT NULL, " +
            KEY_CREATED_AT + " INTEGER NOT NULL, " +
            KEY_TOKEN + " TEXT NOT NULL DEFAULT '')";
    /**
     * Serves the ORDER BY creattime in generateDataString and the time-based delete in
     * cleanupEvents(long).
     */
    private static final String EVENTS_TIME_INDEX =
        "CREATE INDEX IF NOT EXISTS time_idx ON " + Table.EVENTS.getName() + " (" + KEY_CREATED_AT + ");";
    /**
     * Keyed by application context, so every Activity context maps to one adapter and one helper;
     * access is guarded by locking the map itself.
     */
    private static final Map<Context, DatabaseAdapter> sInstances = new HashMap<>();
    private final DatabaseHelper mDb;

    static DatabaseAdapter getInstance(Context context) {
        synchronized (sInstances) {
            Context appContext = context.getApplicationContext();
            DatabaseAdapter ret;
            if (!sInstances.containsKey(appContext)) {
                ret = new DatabaseAdapter(appContext);
                sInstances.put(appContext, ret);
            } else {
                ret = sInstances.get(appContext);
            }

            return ret;
        }
    }

    /**
     * True only when neither this adapter's database nor a database named after the package
     * exists, which callers use to spot a first install.
     */
    static boolean dbNotExist(Context context) {
        boolean dataDbNotExist = !context.getDatabasePath(DATABASE_NAME).exists();
        boolean analyticsDbNotExist = !context.getDatabasePath(context.getPackageName()).exists();
        return dataDbNotExist && analyticsDbNotExist;
    }

    private DatabaseAdapter(Context context) {
        this(context, DATABASE_NAME);
    }

    private DatabaseAdapter(Context context, String dbName) {
        this.mDb = new DatabaseHelper(context, dbName);
    }

    private boolean aboveMemThreshold() {
        return this.mDb.aboveMemThreshold();
    }

    /**
     * Returns the number of rows stored for token after the insert, -2 when space was low and old
     * rows could not be read or deleted, or -1 after an SQLite error, in which case the database
     * file has already been deleted and is recreated empty on the next open.
     */
    int addJSON(JSONObject message, String token) {
        DatabaseAdapter.Table table = Table.EVENTS;
        String tableName = table.getName();
        int count = -1;
        Cursor c = null;
        SQLiteStatement insertStatement = null;

        try {
            // When free space is below the database size, the 100 oldest rows of any token are
            // read and every row whose _id is at or below the last of them is deleted before
            // inserting.
            if (!this.aboveMemThreshold()) {
                Logger.d(TAG, "There is not enough space left on the device to store td data, oldest data will be deleted");
                String[] oldestData = this.generateDataString(table, null, 100);
                if (oldestData == null) {
                    return -2;
                }

                if (this.cleanupEvents(oldestData[0], null) < 0) {
                    return -2;
                }
            }

            SQLiteDatabase database = this.mDb.getWritableDatabase();
            insertStatement = database.compileStatement("insert into " + Table.EVENTS.getName() + "(clickdata,data_hash,creattime,token) values (?,?,?,?)");
            insertStatement.bindString(1, message.toString());
            insertStatement.bindString(2, String.valueOf(message.toString().hashCode()));
            insertStatement.bindLong(3, System.currentTimeMillis());
            insertStatement.bindString(4, token);
            insertStatement.executeInsert();
            // The count covers only this token, not the whole table.
            String selectSql = "SELECT COUNT(*) FROM " + tableName + " WHERE " + KEY_TOKEN + "=?";
            c = database.rawQuery(selectSql, new String[]{token});
            c.moveToFirst();
            count = c.getInt(0);
        } catch (SQLiteException e) {
            e.printStackTrace();
            // The cursor is closed here and again in finally; deleteDatabase closes the helper and
            // removes the file, so all queued events are lost and the next getWritableDatabase
            // runs onCreate.
            Logger.e(TAG, "could not add data to table " + tableName + ". Re-initializing database.");
            if (c != null) {
                c.close();
            }

            this.mDb.deleteDatabase();
            count = -1;
            return count;
        } finally {
            if (c != null) {
                c.close();
            }

            if (insertStatement != null) {
                insertStatement.close();
            }

        }

        return count;
    }

    /**
     * Deletes rows with _id at most last_id, limited to token when it is non-null, then returns
     * the remaining count for that token or for the whole table when token is null; returns -1 and
     * deletes the database file after an SQLite error. last_id is spliced into the SQL text, so it
     * must be a numeric id such as element 0 of generateDataString's result.
     */
    int cleanupEvents(String last_id, String token) {
        String table = Table.EVENTS.getName();
        int count = -1;
        Cursor cursor = null;

        try {
            SQLiteDatabase database = this.mDb.getWritableDatabase();
            StringBuilder whereClause = new StringBuilder("_id <= ");
            whereClause.append(last_id);
            if (token != null) {
                whereClause.append(" AND ");
                whereClause.append("token");
                whereClause.append(" = ?");
            }
            String[] tokenArgs = token != null ? new String[]{token} : null;

            database.delete(table, whereClause.toString(), tokenArgs);
            StringBuilder countQuery = new StringBuilder("SELECT COUNT(*) FROM " + table);
            if (token != null) {
                countQuery.append(" WHERE token=?");
            }

            cursor = database.rawQuery(countQuery.toString(), tokenArgs);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.e(TAG, "could not clean data from " + table);
            if (cursor != null) {
                cursor.close();
            }

            this.mDb.deleteDatabase();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return count;
    }

    /**
     * Removes every row of one token; String.valueOf turns a null token into the text "null", so a
     * null argument matches only rows stored under that text.
     */
    void cleanupEvents(String token) {
        String table = Table.EVENTS.getName();

        try {
            SQLiteDatabase database = this.mDb.getWritableDatabase();
            database.delete(table, "token = ?", new String[]{String.valueOf(token)});
        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.e(TAG, "Could not clean records. Re-initializing database.");
            this.mDb.deleteDatabase();
        }

    }

    /**
     * time is compared with the System.currentTimeMillis values addJSON writes, so it must be a
     * millisecond timestamp; rows created at or before it are deleted.
     */
    void cleanupEvents(long time) {
        String table = Table.EVENTS.getName();

        try {
            SQLiteDatabase database = this.mDb.getWritableDatabase();
            database.delete(table, "creattime <= " + time, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.e(TAG, "Could not clean timed-out records. Re-initializing database.");
            this.mDb.deleteDatabase();
        }

    }

    /**
     * Reads up to limit rows in ascending creattime order, filtered by token when non-null, and
     * returns {last row's _id, valid payloads joined by newlines, count of valid payloads}, or
     * null when no row was read or an SQLite error occurred. Example: rows with _id 4, 5, 6 where
     * row 5 fails its hash check give {"6", payload4 + "\n" + payload6, "2"}.
     */
    String[] generateDataString(Table table, String token, int limit) {
        String tableName = table.getName();
        int count = 0;
        String data = null;
        String last_id = null;
        Cursor c = null;

        try {
            SQLiteDatabase database = this.mDb.getReadableDatabase();
            StringBuilder sqlBuilder = new StringBuilder("SELECT * FROM ");
            sqlBuilder.append(tableName);
            if (token != null) {
                sqlBuilder.append(" WHERE ");
                sqlBuilder.append("token");
                sqlBuilder.append(" = ?");
            }

            sqlBuilder.append(" ORDER BY ").append("creattime").append(" ASC LIMIT ").append(limit);
            StringBuilder dataBuilder = new StringBuilder();
            c = database.rawQuery(sqlBuilder.toString(), token != null ? new String[]{token} : null);
            if (c != null) {
                while(true) {
                    if(!c.moveToNext()) {
                        data = dataBuilder.toString();
                        break;
                    }

                    // The id comes from the final row even when that row's payload is skipped, so
                    // a cleanup up to it also removes skipped rows.
                    if (c.isLast()) {
                        last_id = c.getString(c.getColumnIndex("_id"));
                    }

                    try {
                        String clickData = c.getString(c.getColumnIndex("clickdata"));
                        String localHashCode = c.getString(c.getColumnIndex("data_hash"));
                        String dataHashCode = String.valueOf(clickData.hashCode());
                        // Only rows whose stored hash equals the recomputed one are kept; each is
                        // re-serialized through JSONObject, and rows that fail to parse are
                        // skipped yet still used up part of the LIMIT.
                        if(!TextUtils.isEmpty(clickData) && !TextUtils.isEmpty(localHashCode) && localHashCode.equals(dataHashCode)) {
                            JSONObject jsonData = new JSONObject(clickData);
                            dataBuilder.append(jsonData.toString());
                            if(!c.isLast()) {
                                dataBuilder.append("\n");
                            }

                            ++count;
                        }
                    } catch (JSONException ignored) {
                        // malformed records are skipped
                    }
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            Logger.e(TAG, "Could not pull records out of database " + tableName);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }

        }

        if (last_id != null) {
            return new String[]{last_id, data, String.valueOf(count)};
        } else {
            return null;
        }
    }

    public static enum Table {
        EVENTS("pz_events");

        private final String mTableName;

        private Table(String table) {
            this.mTableName = table;
        }

        public String getName() {
            return this.mTableName;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final File mDatabaseFile;
        private final int mMinimumDatabaseLimit;

        DatabaseHelper(Context context, String dbName) {
            super(context, dbName, null, DB_VERSION);
            this.mDatabaseFile = context.getDatabasePath(dbName);
            this.mMinimumDatabaseLimit = PZDataContextConfig.getInstance(context).getMinimumDatabaseLimit();
        }

        /**
         * Closes open connections before deleting the file so the next open starts over through
         * onCreate.
         */
        void deleteDatabase() {
            this.close();
            this.mDatabaseFile.delete();
        }

        /**
         * True when the file does not exist yet or the usable space on its volume is at least the
         * file's current size; for example a 5 MB database with 3 MB free gives false, and addJSON
         * then trims old rows.
         */
        boolean aboveMemThreshold() {
            return !this.mDatabaseFile.exists() || this.mDatabaseFile.getUsableSpace() >= this.mDatabaseFile.length();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.d(DatabaseAdapter.TAG, "Creating a new PZData events database");
            db.execSQL(DatabaseAdapter.CREATE_EVENTS_TABLE);
            db.execSQL(DatabaseAdapter.EVENTS_TIME_INDEX);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d(DatabaseAdapter.TAG, "Upgrading PZData events database");
            // Version changes drop all stored events instead of migrating them.
            db.execSQL("DROP TABLE IF EXISTS " + Table.EVENTS.getName());
            db.execSQL(DatabaseAdapter.CREATE_EVENTS_TABLE);
            db.execSQL(DatabaseAdapter.EVENTS_TIME_INDEX);
        }

    }
}
