/*
 * Opens the SQLite database zhuanqian_data at schema version 1. On first creation it makes the
 * record table with an autoincrement id and state, result and time columns.
 */
package com.obvadex.zhuanqian.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Record_Details extends SQLiteOpenHelper{

    public Record_Details(Context context) {
        super(context, "zhuanqian_data", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        db.execSQL("create table record (id integer primary key autoincrement,state varchar(20),result varchar(400),time varchar(40))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
