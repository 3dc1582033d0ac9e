/*
 * Keeps one list of home icons as a single serialized row in a local SQLite table. saveObject
 * writes the list with Java object streams under key 1. getObject reads it back, and on an empty
 * table it builds the list from a bundled raw resource and saves it. After deleteObject empties
 * the table, the next getObject reseeds it.
 */
package com.telvovex.posonline.kashangke.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.biz.MainTopBiz;
import com.telvovex.posonline.kashangke.entity.HomeIcon;
import com.telvovex.posonline.kashangke.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LastOperationSql {
	Dbhelper helper = null;
	Context context;

	public LastOperationSql(Context context) {
		this.context = context;
		helper = new Dbhelper(context);
	}
	
	public void saveObject(ArrayList<HomeIcon> homeIcon) {
		byte[] bytes = null;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(byteOut);
			out.writeObject(homeIcon);
			out.flush();
			bytes = byteOut.toByteArray();
			out.close();
			byteOut.close();
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// Because _id is the primary key, the insert throws once row 1 exists, and the
				// catch then overwrites that row's bytes.
				db.execSQL("insert into lastOperationSql (_id,homeIconData) values(?,?)", new Object[] { 1, bytes });
			} catch (Exception e) {
				db.execSQL("update lastOperationSql set homeIconData=?where _id=?", new Object[] { bytes, 1 });
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<HomeIcon> getObject() {
		ArrayList<HomeIcon> list = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from lastOperationSql", null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				// The loop stops at the first row that deserializes. A row that fails is logged
				// and the next row is tried, and the result is null if none succeeds.
				while (cursor.moveToNext()) {
					byte[] bytes = cursor.getBlob(cursor.getColumnIndex("homeIconData"));
					ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
					try {
						ObjectInputStream in = new ObjectInputStream(byteIn);
						list = (ArrayList<HomeIcon>) in.readObject();
						in.close();
						byteIn.close();

						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// An empty table is seeded from the raw resource and written back, so later calls
				// read the stored copy.
				MainTopBiz mainTopBiz = new MainTopBiz();
				String allString = Tools.getAssets2String(context, R.raw.zui_jin);
				list = (ArrayList<HomeIcon>) mainTopBiz.parseFileString(allString);
				saveObject(list);
			}
		}

		cursor.close();
		db.close();
		return list;

	}

	public void deleteObject() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from lastOperationSql;");
		db.close();
	}

	class Dbhelper extends SQLiteOpenHelper {
		private Dbhelper dbhelper = null;

		private Dbhelper(Context context) {
			super(context, "database.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLite keeps blob values as blobs even in a text-affinity column, so getBlob reads
			// back the serialized bytes.
			db.execSQL(
					"create table if not exists lastOperationSql(_id integer primary key,homeIconData text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
