/*
 * Keeps calculator history rows (content and time) in the SQLite file kxjsq.db through one shared
 * helper. getFristTime reports the oldest row's time only once the table holds MAX_COUNT rows, so
 * deleting that time with deleteData before calling insertData keeps the table at its limit. The
 * public methods are synchronized on the single instance.
 */
package com.sylenor.xiaodong.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylenor.xiaodong.model.HistoryModel;

/**
 * 科学计算器的历史记录，最多保存 MAX_COUNT 条
 */
public class KxjsqSqliteUtil extends SQLiteOpenHelper {
    public static final int MAX_COUNT = 100;
    private static final String TABLE = "history";
    private static KxjsqSqliteUtil instance;

    private KxjsqSqliteUtil(Context context) {
        super(context, "kxjsq.db", null, 1);
    }

    /**
     * Holds the application context rather than the caller's, since the single instance lives as
     * long as the process.
     */
    public static synchronized KxjsqSqliteUtil getInstance(Context context) {
        if (instance == null) {
            instance = new KxjsqSqliteUtil(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 表已满时返回最早一条记录的时间，否则返回 null
     */
    public synchronized String getFristTime() {
        SQLiteDatabase db = getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db, TABLE) < MAX_COUNT) {
            return null;
        }
        // Ordering by the autoincrement _id with a limit of 1 picks the earliest inserted row.
        try (Cursor cursor = db.query(TABLE, new String[]{"time"}, null, null, null, null, "_id", "1")) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public synchronized void deleteData(String time) {
        // Removes every row whose time equals the given string, not just one.
        getWritableDatabase().delete(TABLE, "time = ?", new String[]{time});
    }

    public synchronized void insertData(HistoryModel model) {
        ContentValues values = new ContentValues();
        values.put("content", model.getContent());
        values.put("time", model.getTime());
        getWritableDatabase().insert(TABLE, null, values);
    }
}
