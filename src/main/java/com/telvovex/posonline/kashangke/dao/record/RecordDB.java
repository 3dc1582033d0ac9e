/*
 * Defines the SQLite helper for record.db, which has one table, RecordMsg_table. The table name is
 * shared through TABLE_NAME so that RecordDao builds its SQL from the same constant.
 */
package com.telvovex.posonline.kashangke.dao.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDB extends SQLiteOpenHelper {

	/** NOTE: Carefully update onUpgrade() when bumping database versions to make
	 * sure user data is saved.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "RecordMsg_table";
	
	private static final String DATABASE_NAME = "record.db";

	public RecordDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// FileName is the primary key, so each record needs a distinct, non-null file name.
		// UploadTimeMil is the integer column the dao sorts on, while UploadTime is stored as
		// text.
		db.execSQL("create table IF NOT EXISTS "+
					 RecordDB.TABLE_NAME+
				" (TerId varchar(20) not null,"+
		        "Status varchar(20) not null," +
				"RecID varchar(100) ,"+
		        "Item varchar(100) ," +
		        "SortID varchar(100) ," +
		        "FileName varchar(100)  primary key not null," +
		        "Title varchar(50) ," +
		        "insertTime varchar(50) ," +
		        "UploadTime varchar(50) not null," +
		        "UploadTimeMil integer not null," +
		        "Content varchar(200) not null," +
		        "isRead integer not null" +
		        ")");
		

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//先删除，然后再更新
		db.execSQL("drop table "+RecordDB.TABLE_NAME);
		// The drop must run before onCreate, since IF NOT EXISTS would otherwise leave the old
		// table in place.
		onCreate(db);
	}
}
