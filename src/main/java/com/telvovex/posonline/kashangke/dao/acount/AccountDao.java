/*
 * Stores login accounts per language in the accountdb table. insert checks isExist and then either
 * adds a row or calls update, so each account and language pair keeps one row. Each method opens
 * its own database handle and closes it before returning.
 */
package com.telvovex.posonline.kashangke.dao.acount;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvovex.posonline.kashangke.entity.User;

import java.util.ArrayList;

public class AccountDao {
	private AccountDB accountDB;

	public AccountDao(Context context) {
		accountDB = new AccountDB(context);
	}

	public void insert(String account, String password, String language) {
		boolean isExist = isExist(account, language);
		if (isExist == false) {
			SQLiteDatabase db = accountDB.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("account", account);
			cv.put("password", password);
			cv.put("language", language);
			db.insert("accountdb", null, cv);
			db.close();
		} else {
			update(account, password, language);
		}
	}

	/**
	 * Matches on account only, so the account is removed under every language.
	 */
	public void delete(String account) {
		SQLiteDatabase db = accountDB.getWritableDatabase();
		db.delete("accountdb", "account=?", new String[] { account });
		db.close();
	}

	/**
	 * A query error is logged and reported as not existing, which sends insert down the insert
	 * path.
	 */
	public boolean isExist(String account, String language) {
		SQLiteDatabase db = accountDB.getWritableDatabase();
		Cursor cursor = null;
		boolean isHave;
		try {
			cursor = db.rawQuery("select * from accountdb where language=? and account=?", new String[] { language, account });
			isHave = cursor.moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return false;
		}
		cursor.close();
		db.close();
		if (isHave) {
			return true;
		}
		return false;
	}

	public void update(String account, String password, String language) {
		SQLiteDatabase db = accountDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("password", password);
		// Only the password changes, in rows matched on both account and language.
		db.update("accountdb", cv, "account=? and language=?", new String[] { account, language });
		db.close();
	}

	public void deleteTable() {
		SQLiteDatabase db = accountDB.getWritableDatabase();
		try {
			// onCreate runs only for a new database or a version change, so queries fail after
			// this drop until one of those happens.
			db.execSQL("DROP TABLE accountdb;");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();
	}

	public ArrayList<User> getAllAccount(String language) {
		ArrayList<User> list = new ArrayList<User>();
		SQLiteDatabase db = accountDB.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from accountdb where language=?", new String[] { language });
		while (cursor.moveToNext()) {
			User user = new User();
			// Indexes follow the created column order, so 1 is account and 2 is password; language
			// is not copied.
			user.setAccount(cursor.getString(1));
			user.setPassword(cursor.getString(2));
			list.add(user);
		}
		cursor.close();
		db.close();

		return list;

	}
}
