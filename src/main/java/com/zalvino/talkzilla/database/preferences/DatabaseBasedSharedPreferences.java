/*
 * Every read goes through getString, whose text getLong and getBoolean parse; every write goes
 * through putString, with putLong and putBoolean turning the value into text through
 * String.valueOf. Each call fetches the database from the shared helper and runs one query or one
 * insert.
 */
package com.zalvino.talkzilla.database.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvino.talkzilla.utils.Utility;

/**
 * Key/value preferences kept in the database's preferences table. Nothing is cached: the
 * application and the service each hold an instance, so every read goes to the database. Values
 * are stored as text; a missing key or a null value gives the default.
 */
public class DatabaseBasedSharedPreferences {

    private static final String PREFERENCES_TABLE = "preferences";

    private Context context;

    public DatabaseBasedSharedPreferences(Context context) {
        this.context = context;
    }

    public String getString(String key, String defValue) {
        String value = defValue;
        // pref_name=? binds the key as a query argument, so the key text is matched literally.
        Cursor c = getDb().query(PREFERENCES_TABLE, new String[] { "pref_value" }, "pref_name=?",
                new String[] { key }, null, null, null);
        try {
            // An empty result or an SQL NULL keeps the default; if several rows match, only the
            // first is read.
            if (c.moveToFirst() && !c.isNull(0)) {
                value = c.getString(0);
            }
        } finally {
            c.close();
        }
        return value;
    }

    public long getLong(String key, long defValue) {
        String value = getString(key, null);
        // Stored text that isn't a decimal long, e.g. "abc", makes Long.parseLong throw
        // NumberFormatException rather than give the default.
        return value == null ? defValue : Long.parseLong(value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        // Only "true", in any case, reads as true; any other stored text, e.g. "1", reads as
        // false, not as the default.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    /**
     * Inserts the key or replaces its row.
     */
    public void putString(String key, String value) {
        ContentValues args = new ContentValues();
        args.put("pref_name", key);
        // A null value is stored as SQL NULL, which getString then reads as the default.
        args.put("pref_value", value);
        getDb().insertWithOnConflict(PREFERENCES_TABLE, null, args, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    /**
     * Fetched on each call, since Utility.close() replaces the shared helper.
     */
    private SQLiteDatabase getDb() {
        return Utility.getDbHelper(context).getDb();
    }
}
