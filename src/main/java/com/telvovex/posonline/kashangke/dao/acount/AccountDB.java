/*
 * SQLite helper for the cached login accounts database named user, with one accountdb table
 * holding account, password and language columns.
 */
package com.telvovex.posonline.kashangke.dao.acount;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户账号缓存数据库
 */
public class AccountDB extends SQLiteOpenHelper {

	public AccountDB(Context context) {
		super(context, "user", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table accountdb(_id integer primary key autoincrement, "
				+ "account varchar(20) not null, "
				+ "password varchar(20) not null, "
				+ "language varchar(20) not null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it, discarding the stored accounts.
		db.execSQL("drop table accountdb");
		onCreate(db);
	}

}
