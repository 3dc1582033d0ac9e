/*
 * Reads and writes push-message rows in PushMsg_table through a PushMsgDB helper and maps each row
 * to a NoticeType. Every method gets a database from the helper, runs one statement or query, and
 * closes the database before it returns, so no connection is held between calls. Inserts take
 * their values from NoticeType getters. Queries rebuild NoticeType objects from the same seven
 * columns. updataIsread sets the isRead flag that the list queries sort on.
 */
package com.telvovex.posonline.kashangke.dao.pushmsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvovex.posonline.kashangke.entity.NoticeType;

import java.util.ArrayList;

public class PushMsgDao {
	/**
	 * Helper that owns push.db; it is created once per dao and asked for a database in each
	 * method.
	 */
	private PushMsgDB mPushMsgDB;

	public PushMsgDao(Context context) {
		mPushMsgDB = new PushMsgDB(context);
	}

	
	/**
	 * Removes every row but keeps the table, unlike deletetable.
	 */
	public void delete() {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();

		db.execSQL("delete from PushMsg_table;");
		db.close();
	}

	//by id
	public void deleteByUserId(String userId) {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		if(userId != ""){
			db.execSQL("delete from PushMsg_table where userid=?;", new Object[]{userId});
			db.close();
		}
	}
	
	//by title
	public void deleteByUserIdAndType(String userId, String type) {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		if(userId != ""){
			// The type argument is compared with the title column, so rows are removed by user and
			// title.
			db.execSQL("delete from PushMsg_table where userid=?" +
					" and title=?;", new Object[]{userId, type});
			db.close();
		}
	}
	
	
	/**
	 * Drops the table itself. Later calls that use PushMsg_table fail until the table exists
	 * again, because onCreate runs only for a new database file or on a version change.
	 */
	public void deletetable() {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		db.execSQL("DROP TABLE PushMsg_table;");
		db.close();
	}

	
	
	
	/**
	 * Returns the new row id, or -1 when insert cannot store the row, for example when _id already
	 * exists under the unique constraint or a not-null field is null.
	 */
	public long insertTable(NoticeType pushMsg) {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("userid", pushMsg.getUserid());
		cv.put("_id", pushMsg.get_id());
		cv.put("title", pushMsg.getTitle());
		cv.put("content", pushMsg.getContent());
		cv.put("type", pushMsg.getType());
		cv.put("time", pushMsg.getTime());
		cv.put("isRead", pushMsg.getIsRead());
		Log.e("cv", cv.toString());
		// 插入表中
		long row_id = db.insert("PushMsg_table", null, cv);
		db.close();
		return row_id;
	}
   
	
	/**
	 * Returns every row in the table's storage order, with no user filter.
	 */
	public ArrayList<NoticeType> getAllPushMsg() {
		ArrayList<NoticeType> PushMsg_list = new ArrayList<NoticeType>();
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		Cursor cursor = db.query("PushMsg_table", null, null, null, null, null,
				null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			NoticeType noticeType = new NoticeType();
			noticeType.set_id(cursor.getString(cursor.getColumnIndex("_id")));
			noticeType.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
			noticeType.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			noticeType.setContent(cursor.getString(cursor.getColumnIndex("content")));
			noticeType.setType(cursor.getString(cursor.getColumnIndex("type")));
			noticeType.setTime(cursor.getString(cursor.getColumnIndex("time")));
			noticeType.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			PushMsg_list.add(noticeType);
			cursor.moveToNext();
		}
		db.close();
		return PushMsg_list;
	}
	
	public ArrayList<NoticeType> getAllPushMsgByUserId(String Userid) {
		ArrayList<NoticeType> PushMsg_list = new ArrayList<NoticeType>();
		SQLiteDatabase db = mPushMsgDB.getReadableDatabase();
		Log.e("查询的userid",Userid);
		// Read rows (isRead 1) come first here. _id is text, so it sorts as a string: "10" comes
		// before "9".
		Cursor cursor = db.rawQuery("select *from PushMsg_table where userid=? " +
				"order by isRead DESC,_id ASC", new String[]{Userid});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			NoticeType noticeType = new NoticeType();
			noticeType.set_id(cursor.getString(cursor.getColumnIndex("_id")));
			noticeType.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
			noticeType.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			noticeType.setContent(cursor.getString(cursor.getColumnIndex("content")));
			noticeType.setType(cursor.getString(cursor.getColumnIndex("type")));
			noticeType.setTime(cursor.getString(cursor.getColumnIndex("time")));
			noticeType.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			PushMsg_list.add(noticeType);
			cursor.moveToNext();
		}
		db.close();
		cursor.close();
		return PushMsg_list;
	}
	
	
	//通知的特殊查询
	public ArrayList<NoticeType> getAllPushMsgByTitle(String userId, String title,int num,int count) {
		ArrayList<NoticeType> PushMsg_list = new ArrayList<NoticeType>();
		SQLiteDatabase db = mPushMsgDB.getReadableDatabase();
		Log.e("查询的userName",userId);
		
		Cursor cursor;
		// Builds a paged query; a non-null title adds a title filter. num is the page size and
		// count the zero-based page, so num 10 and count 2 give limit 10 offset 20, which is rows
		// 21 to 30. Here unread rows come first, then _id text in descending order.
		String sql = "select * from PushMsg_table where userid="+"?";
		if(title!=null){
			sql = sql + " and title="+"?";
			cursor = db.rawQuery(sql+" order by isRead ASC,_id DESC limit "+num+" offset "+num*count, new String[]{userId,title});
		}else{
			cursor = db.rawQuery(sql+" order by isRead ASC,_id DESC limit "+num+" offset "+num*count, new String[]{userId});
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			NoticeType noticeType = new NoticeType();
			noticeType.set_id(cursor.getString(cursor.getColumnIndex("_id")));
			noticeType.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
			noticeType.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			noticeType.setContent(cursor.getString(cursor.getColumnIndex("content")));
			noticeType.setType(cursor.getString(cursor.getColumnIndex("type")));
			noticeType.setTime(cursor.getString(cursor.getColumnIndex("time")));
			noticeType.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			PushMsg_list.add(noticeType);
			cursor.moveToNext();
		}
		db.close();
		cursor.close();
		return PushMsg_list;
	}
	
	
	
	/**
	 * Never returns null. Only _id and userid are filled, and an id with no match gives an empty
	 * NoticeType.
	 */
	public NoticeType getPushMsgById(String id) {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from PushMsg_table "
				+ " where _id =?", new String[]{String.valueOf(id)});
		NoticeType noticeType = new NoticeType();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			noticeType.set_id(cursor.getString(cursor.getColumnIndex("_id")));
			noticeType.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
		}
		cursor.close();
		db.close();
		return noticeType;
	}

	
	/**
	 * count(*) always yields one row, so num is read from it; the "0" default covers a cursor that
	 * holds nothing.
	 */
	public int getPushMsgNum() {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select count(*) as num from PushMsg_table", null);

		String num = "0";
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			num = cursor.getString(cursor.getColumnIndex("num"));
		}

		cursor.close();
		db.close();
		return Integer.parseInt(num);
	}
	
	
	/**
	 * Any exception from the query is swallowed and leaves the result false. The cursor is closed
	 * in finally, and the database after that.
	 */
	public boolean isPushMsgIdExist(String PushMsgId) {
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = db
					.rawQuery(
							"SELECT * FROM PushMsg_table where _id = ?",
							new String[]{PushMsgId});
			if (cursor != null) {
				if (cursor.getCount() >= 1){
					result = true;
				}		
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		db.close();
		return result;
	}

	
	/**
	 * Sets isRead to 1 for the row with that _id; an unknown id changes nothing.
	 */
	public void updataIsread(String _id){
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("isRead", 1);
		db.update("PushMsg_table", cv, "_id=?", new String[] {_id});
		db.close();
		
	}
	
}
