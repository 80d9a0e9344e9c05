/*
 * Keeps a rolling log of SDK messages in the SQLite table record, and runs every database step as
 * a task on a shared thread pool. saveData inserts a row stamped with the current time, then
 * queues a clear once the table reaches the row threshold. selectData dumps all rows as text, logs
 * them in 3 KB chunks and hands the text to a callback. deleteAll empties the table and resets its
 * id counter.
 */
package com.obvadex.zhuanqian.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obvadex.zhuanqian.utils.GetDbData;
import com.obvadex.zhuanqian.utils.LogUtil;
import com.obvadex.zhuanqian.utils.ThreadPoolManager;
import com.obvadex.zhuanqian.utils.ZhuanQianUtils;

/**
 * 作用：记录 sdk 返回消息
 */
public class DB_Helper {
    /**
     * Row threshold for clearing the table. It is set only when the first instance is built: 5000
     * with logging on, 1000 otherwise.
     */
    private static int hccount;
    private Record_Details record_details;
    /**
     * Static, and set only by the first getInstance call, because later calls return the existing
     * instance and ignore their argument.
     */
    private static Context context;

    private static DB_Helper db_helper;

    private DB_Helper(Context context) {
        DB_Helper.context = context;
    }

    /**
     * 获取实例方法
     */
    public static DB_Helper getInstance(Context context) {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (db_helper == null) {
            synchronized (DB_Helper.class) {
                if (db_helper == null) {
                    db_helper = new DB_Helper(context);
                    //日志 5000 条数据刷新  正式 1000 条数据刷新
                    if (LogUtil.getIsLogEnable()) {
                        hccount = 5000;
                    } else {
                        hccount = 1000;
                    }
                }
            }
        }
        return db_helper;
    }

    /**
     * 存储一行数据
     */
    public void saveData(final String state, final String result) {
        // The insert and the count run later on a pool thread, so the row may not be written yet
        // when saveData returns.
        ThreadPoolManager.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("state", state);
                contentValues.put("result", result);
                contentValues.put("time", ZhuanQianUtils.getCurDate());
                db.insert("record", null, contentValues);
                contentValues.clear();

                try {
                    Cursor cursor = db.rawQuery("select * from record",
                            null);
                    // The clear fires once the count reaches hccount after this insert, e.g. the
                    // 1000th row in release mode, or any count above it.
                    boolean isHC = (cursor != null) & (cursor.getCount() >= hccount);
                    cursor.close();
                    if (isHC) {
                        // The clear is queued as a separate pool task rather than run inline here.
                        deleteAll();
                    }

                } catch (Exception e) {
                    // This guard stops recursion: a failure while saving a db_error row is not
                    // logged again, so a persistent error cannot queue tasks without end.
                    if (!"db_error".equals(state)) {
                        getInstance(context).saveData("db_error", "查询报错" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取数据库源数据
     */
    public void selectData(final GetDbData dbData) {
        final StringBuffer sb = new StringBuffer("");
        ThreadPoolManager.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
                Cursor cursor = db.rawQuery("select * from record", null);
                if (cursor != null) {
                    String[] strings = cursor.getColumnNames();
                    while (cursor.moveToNext()) {
                        for (String s : strings) {
                            // A newline goes before the id column, which separates rows in the
                            // dump into blocks such as "id: 1", "state: ...", "result: ..." and
                            // "time: ...".
                            if (TextUtils.equals(s, "id")) {
                                sb.append("\n");
                            }
                            sb.append(s + ": " + cursor.getString(cursor.getColumnIndex(s)) + "\n");
                        }
                    }
                    cursor.close();
                }
                String lengthLog = sb.toString();
                //限制长度 3K
                if (lengthLog.length() <= 3 * 1024) {
                    LogUtil.e("缓存日志", lengthLog);
                } else {
                    // Each pass logs a 3072-character chunk and strips it from the text. For
                    // example, 7000 characters give two chunks of 3072, then the last 856 are
                    // logged below.
                    while (lengthLog.length() > 3 * 1024) {
                        String s = lengthLog.substring(0, 3 * 1024);
                        lengthLog = lengthLog.replace(s, "");
                        LogUtil.e("缓存日志", s);
                    }
                    LogUtil.e("缓存日志", lengthLog);
                }
                // The callback gets the full unsplit text, and it runs on the pool thread rather
                // than the caller's thread.
                dbData.getdata(sb.toString());
            }
        });
    }

    /**
     * 清空所有信息并且清空位置记录
     */
    public void deleteAll() {
        ThreadPoolManager.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
                db.execSQL("delete from record");
                // Resetting sqlite_sequence makes the next autoincrement id start again at 1.
                db.execSQL("update sqlite_sequence set seq=0 where name='record'");
            }
        });
    }
}
