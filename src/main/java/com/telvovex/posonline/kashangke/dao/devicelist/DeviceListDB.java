/*
 * Opens the SQLite file that caches one serialized device list per user id, creating its only
 * table on first use. A change of version does not migrate data: it drops the table and builds it
 * again, so every cached list is lost.
 */
package com.telvovex.posonline.kashangke.dao.devicelist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 设备更新列表缓存
 */
public class DeviceListDB extends SQLiteOpenHelper {

    //数据库的名字：
    private final static String DB_NAME = "devicelist.db";

    //数据库的版本：
    private final static int DB_VERSION = 1;

    public DeviceListDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static final String TABLE_NAME = "ListDevice_table";

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Because userid is the primary key, a second insert for the same user fails, and
        // DeviceListDao.insertObject relies on that to switch to an update.
        db.execSQL("create table IF NOT EXISTS " + TABLE_NAME + " (userid integer primary key not null,"
                + "listDevice text not null)");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        db.execSQL("drop table " + TABLE_NAME);
        onCreate(db);
    }

}
