/*
 * Opens the SQLite file for polled alarm push records, each holding the terminal, IMEI, alarm
 * details, several coordinate pairs and a read flag. The table has no primary key. On a version
 * change only the step from 2 to 3 keeps existing rows, by adding columns. Every other change
 * drops the table and builds it from scratch.
 */
package com.telvovex.posonline.kashangke.dao.poll.getpush;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushMsgPollDB extends SQLiteOpenHelper {

    //数据库的名字：
    private final static String DB_NAME = "poll_get_pushmsg.db";

    //数据库的版本：
    private final static int DB_VERSION = 3;

    public PushMsgPollDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private static final String TABLE_NAME = "PushMsg_table";

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Without a key, duplicate rows are allowed. Inserts must supply every NOT NULL column,
        // and isRead may be left null.
        db.execSQL("create table IF NOT EXISTS " + TABLE_NAME + "  (AlarmId varchar(20),"
                + "TotalItems varchar(20),"
                + "userid varchar(20) not null,"
                + "TerId varchar(20) not null,"
                + "IMEI varchar(50) not null,"
                + "AlarmCode varchar(50) not null,"
                + "AlarmContent varchar(255) not null, "
                + "AlarmTime varchar(100) not null, "
                + "StartTime varchar(100), "
                + "EndTime varchar(100), "
                + "IntervalDesc varchar(20), "
                + "CreateTime varchar(100) not null, "
                + "Remark varchar(100) , "
                + "TerName varchar(20)  not null,"
                + "Longitude varchar(30),"
                + "Latitude varchar(30),"
                + "MLongitude varchar(30),"
                + "MLatitude varchar(30),"
                + "BLongitude varchar(30),"
                + "BLatitude varchar(30),"
                + "PushContent varchar(255),"
                + "isRead integer)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Columns added by ALTER TABLE have no NOT NULL constraint, so on an upgraded table
        // AlarmTime accepts null, unlike a freshly created one. Existing rows get NULL in every
        // new column.
        if (oldVersion == 2&&newVersion==3) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD AlarmTime varchar(100)");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD Longitude varchar(30)");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD Latitude varchar(30)");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD MLongitude varchar(30)");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD MLatitude varchar(30)");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD BLongitude varchar(30)");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD BLatitude varchar(30)");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD PushContent varchar(255)");

        } else {
            // Any other version path, for example from 1 to 3, discards all stored push records
            // before onCreate builds the table again.
            db.execSQL("drop table " + TABLE_NAME);
            onCreate(db);
        }
    }

}
