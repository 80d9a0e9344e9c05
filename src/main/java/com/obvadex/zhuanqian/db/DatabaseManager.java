/*
 * Process-wide singleton that owns one Record_Details helper built on the application object and
 * hands out writable or readable SQLite databases from it.
 */
package com.obvadex.zhuanqian.db;

import android.database.sqlite.SQLiteDatabase;

import com.obvadex.zhuanqian.global.GlobalApplication;

public class DatabaseManager {
    private static volatile DatabaseManager instance;
    /**
     * Built together with the singleton, so GlobalApplication.onCreate must have run first, or the
     * helper gets a null context.
     */
    private final Record_Details helper = new Record_Details(GlobalApplication.getInstance());

    public static DatabaseManager getInstance() {
        // Double-checked locking; volatile makes the fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase openWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }
}
