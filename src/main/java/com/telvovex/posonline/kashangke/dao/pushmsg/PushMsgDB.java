/*
 * Defines the SQLite helper for push.db, which holds one table, PushMsg_table, of push messages
 * per user. The framework calls onCreate when the file is first created and onUpgrade when
 * DATABASE_VERSION rises.
 */
package com.telvovex.posonline.kashangke.dao.pushmsg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushMsgDB extends SQLiteOpenHelper {

	/** NOTE: Carefully update onUpgrade() when bumping database versions to make
	 * sure user data is saved.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private static final String DATABASE_NAME = "push.db";
	
	//先删除表，然后在创建是更新，但数据丢失

	public PushMsgDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is unique, so a second row with the same _id cannot be inserted; isRead is the only
		// column that may be null.
		db.execSQL("create table IF NOT EXISTS PushMsg_table " +
				" (_id varchar(20) unique not null,"+
		        "userid varchar(20) not null," +
				"title varchar(100) not null,"+
		        "content varchar(255) not null," +
		        "time varchar(100) not null," +
		        "type varchar(20)  not null," +
		        "isRead integer"+
		        ")");


	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//先删除，然后再更新
		db.execSQL("drop table PushMsg_table");
		// The drop has to run first because the create statement uses IF NOT EXISTS and would
		// otherwise keep the old table as it was.
		onCreate(db);
	}
}
