/*
 * Stores and queries record rows in record.db through RecordDB, and also runs several push-message
 * operations on push.db through a second PushMsgDB helper. Records are written from RecordEntity
 * getters, either one at a time or as a list inside one transaction. They are read back into
 * RecordEntity objects ordered by UploadTimeMil. Each method opens its database, runs its
 * statement and closes the database before returning, so neither helper holds a connection between
 * calls. The push-message methods run the same queries as PushMsgDao against the same table name.
 */
package com.telvovex.posonline.kashangke.dao.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvovex.posonline.kashangke.dao.pushmsg.PushMsgDB;
import com.telvovex.posonline.kashangke.entity.NoticeType;
import com.telvovex.posonline.kashangke.entity.RecordEntity;

import java.util.ArrayList;

public class RecordDao {
	/**
	 * Helper for record.db, used by the record methods.
	 */
	private RecordDB mRecordMsgDB;
	// 消息表（PushMsg_table）所在的库
	private PushMsgDB mPushMsgDB;

	/**
	 * Both helpers are created together; neither opens its file until a method asks it for a
	 * database.
	 */
	public RecordDao(Context context) {
		mRecordMsgDB = new RecordDB(context);
		mPushMsgDB = new PushMsgDB(context);
	}
	
	/**
	 * Returns the inserted row id, or -1 when insert fails, for example on a repeated FileName or
	 * a null value in a not-null column.
	 */
	public long insertTable(RecordEntity record) {
		SQLiteDatabase db = mRecordMsgDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("TerId", record.getTerId());
		cv.put("Status", record.getStatus());
		cv.put("RecID", record.getRecID());
		cv.put("Item", record.getItem() );
		cv.put("SortID", record.getSortID());
		cv.put("FileName", record.getFileName());
		cv.put("Title", record.getTitle());
		cv.put("insertTime", record.getInsertTime());
		cv.put("UploadTime", record.getUpLoadTime());
		cv.put("UploadTimeMil", record.getUploadTimeMil());
		cv.put("isRead", record.getIsRead());
		cv.put("Content", record.getContent());
		Log.e("cv--添加数据", cv.toString());
		long row_id = db.insert(RecordDB.TABLE_NAME, null, cv);
		db.close();
		return row_id;
	}
   
	public void insertTable(ArrayList<RecordEntity> records) {
		SQLiteDatabase db = mRecordMsgDB.getWritableDatabase();
		
		// The inserts in the loop commit together only because setTransactionSuccessful is called
		// before endTransaction; without that call, endTransaction rolls back the whole batch. A
		// row that insert rejects, such as one with a repeated FileName, returns -1 and is skipped
		// while the other rows still commit.
		db.beginTransaction();
		for (int i = 0; i < records.size(); i++) {
			RecordEntity record = records.get(i);
			ContentValues cv = new ContentValues();
			cv.put("TerId", record.getTerId());
			cv.put("Status", record.getStatus());
			cv.put("RecID", record.getRecID());
			cv.put("Item", record.getItem() );
			cv.put("SortID", record.getSortID());
			cv.put("FileName", record.getFileName());
			cv.put("Title", record.getTitle());
			cv.put("insertTime", record.getInsertTime());
			cv.put("UploadTime", record.getUpLoadTime());
			cv.put("UploadTimeMil", record.getUploadTimeMil());
			cv.put("isRead", record.getIsRead());
			cv.put("Content", record.getContent());
			Log.e("cv--添加数据", cv.toString());
			// 插入表中
			db.insert(RecordDB.TABLE_NAME, null, cv);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * Returns every record for one terminal id, oldest upload first; rows are matched on TerId
	 * only.
	 */
	public ArrayList<RecordEntity> getAllRecordMsgByAccountTerid(String userId,String imei,String terId) {
		ArrayList<RecordEntity> RecordMsg_list = new ArrayList<RecordEntity>();
		SQLiteDatabase db = mRecordMsgDB.getReadableDatabase();
		Log.e("查询的userid 数据库的",userId);
		// Sorting on UploadTimeMil, an integer column, orders rows by number rather than by the
		// text in UploadTime.
		String sql = "select * from "+RecordDB.TABLE_NAME+" where TerId=?" +
	               " order by UploadTimeMil asc";
		String[] args = new String[]{terId};
		Cursor cursor = db.rawQuery(sql,args);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RecordEntity record = new RecordEntity();
			record.setTerId(cursor.getInt(cursor.getColumnIndex("TerId")));
			record.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
			record.setRecID(cursor.getInt(cursor.getColumnIndex("RecID")));
			record.setItem(cursor.getInt(cursor.getColumnIndex("Item")));
			record.setSortID(cursor.getString(cursor.getColumnIndex("SortID")));
			record.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
			record.setFileName(cursor.getString(cursor.getColumnIndex("FileName")));
			record.setUpLoadTime(cursor.getString(cursor.getColumnIndex("UploadTime")));
			record.setInsertTime(cursor.getString(cursor.getColumnIndex("insertTime")));
			record.setUploadTimeMil(cursor.getLong(cursor.getColumnIndex("UploadTimeMil")));
			record.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			record.setContent(cursor.getString(cursor.getColumnIndex("Content")));
			RecordMsg_list.add(record);
			cursor.moveToNext();
		}
		db.close();
		return RecordMsg_list;
	}
	
	/**
	 * Returns the newest records for a terminal as one growing list. limit 0,count*num takes the
	 * first count*num rows, so num 10 and count 3 return the 30 most recent. A zero in either
	 * argument gives an empty list.
	 */
	public ArrayList<RecordEntity> getAllRecordMsgByAccount(String terId,int num,int count) {
		ArrayList<RecordEntity> RecordMsg_list = new ArrayList<RecordEntity>();
		SQLiteDatabase db = mRecordMsgDB.getReadableDatabase();
		String sql = "select * from "+RecordDB.TABLE_NAME+" where TerId=? " +
               " order by UploadTimeMil DESC";
        String []args = new String[]{terId};
		Cursor cursor = db.rawQuery(sql+" limit 0,"+count*num, args);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RecordEntity record = new RecordEntity();
			record.setTerId(cursor.getInt(cursor.getColumnIndex("TerId")));
			record.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
			record.setRecID(cursor.getInt(cursor.getColumnIndex("RecID")));
			record.setItem(cursor.getInt(cursor.getColumnIndex("Item")));
			record.setSortID(cursor.getString(cursor.getColumnIndex("SortID")));
			record.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
			record.setFileName(cursor.getString(cursor.getColumnIndex("FileName")));
			record.setUpLoadTime(cursor.getString(cursor.getColumnIndex("UploadTime")));
			record.setInsertTime(cursor.getString(cursor.getColumnIndex("insertTime")));
			record.setUploadTimeMil(cursor.getLong(cursor.getColumnIndex("UploadTimeMil")));
			record.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			record.setContent(cursor.getString(cursor.getColumnIndex("Content")));
			RecordMsg_list.add(record);
			cursor.moveToNext();
		}
		db.close();
		return RecordMsg_list;
	}
	
	/**
	 * Matches on terminal and Content and returns only the newest match. num and count cap how
	 * many rows are read. When nothing matches, or the limit is 0, a new empty RecordEntity is
	 * returned rather than null.
	 */
	public RecordEntity getAllRecordMsgByAccountSingle(String terId,int num,int count,String content) {
		ArrayList<RecordEntity> RecordMsg_list = new ArrayList<RecordEntity>();
		SQLiteDatabase db = mRecordMsgDB.getReadableDatabase();
		String sql = "select * from "+RecordDB.TABLE_NAME+" where TerId=? and Content=? " +
               " order by UploadTimeMil DESC";
        String []args = new String[]{terId,content};
		Cursor cursor = db.rawQuery(sql+" limit 0,"+count*num, args);
		// The cursor starts before the first row, so moveToNext visits each row in turn and
		// returns false at the end; an empty cursor skips the loop entirely.
		while (cursor.moveToNext()) {
			RecordEntity record = new RecordEntity();
			record.setTerId(cursor.getInt(cursor.getColumnIndex("TerId")));
			record.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
			record.setRecID(cursor.getInt(cursor.getColumnIndex("RecID")));
			record.setItem(cursor.getInt(cursor.getColumnIndex("Item")));
			record.setSortID(cursor.getString(cursor.getColumnIndex("SortID")));
			record.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
			record.setFileName(cursor.getString(cursor.getColumnIndex("FileName")));
			record.setUpLoadTime(cursor.getString(cursor.getColumnIndex("UploadTime")));
			record.setInsertTime(cursor.getString(cursor.getColumnIndex("insertTime")));
			record.setUploadTimeMil(cursor.getLong(cursor.getColumnIndex("UploadTimeMil")));
			record.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			record.setContent(cursor.getString(cursor.getColumnIndex("Content")));
			RecordMsg_list.add(record);
			
		}
		db.close();
		if(RecordMsg_list.size() == 0){
			return new RecordEntity();
		}
		return RecordMsg_list.get(0);
	}
	
	/**
	 * Looks up a record by TerId and RecID and returns the first matching row, or a new empty
	 * RecordEntity when none matches.
	 */
	public RecordEntity getRecordMsgByGuid(String userId,String imei,String terId,String reqId) {
		ArrayList<RecordEntity> RecordMsg_list = new ArrayList<RecordEntity>();
		SQLiteDatabase db = mRecordMsgDB.getReadableDatabase();
		Log.e("查询的userid 数据库的",userId);
		String sql = "select * from "+RecordDB.TABLE_NAME+" where TerId=? and RecID=?";
		String[] args = new String[]{terId,reqId};
		Cursor cursor = db.rawQuery(sql , args);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RecordEntity record = new RecordEntity();
			record.setTerId(cursor.getInt(cursor.getColumnIndex("TerId")));
			record.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
			record.setRecID(cursor.getInt(cursor.getColumnIndex("RecID")));
			record.setItem(cursor.getInt(cursor.getColumnIndex("Item")));
			record.setSortID(cursor.getString(cursor.getColumnIndex("SortID")));
			record.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
			record.setUpLoadTime(cursor.getString(cursor.getColumnIndex("UploadTime")));
			record.setInsertTime(cursor.getString(cursor.getColumnIndex("insertTime")));
			record.setUploadTimeMil(cursor.getLong(cursor.getColumnIndex("UploadTimeMil")));
			record.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			record.setFileName(cursor.getString(cursor.getColumnIndex("FileName")));
			record.setContent(cursor.getString(cursor.getColumnIndex("Content")));
			RecordMsg_list.add(record);
			cursor.moveToNext();
		}
		db.close();
		if(RecordMsg_list.size() == 0){
			return new RecordEntity();
		}
		return RecordMsg_list.get(0);
	}
	
	/**
	 * Marks the record with that FileName as read; since FileName is the primary key, at most one
	 * row changes.
	 */
	public void updataIsread(String filename){
		SQLiteDatabase db = mRecordMsgDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("isRead", 1);
		db.update(RecordDB.TABLE_NAME, cv, "FileName=?", new String[] {filename});
		db.close();
		
	}
	
	
	/**
	 * Empties the record table but keeps it.
	 */
	public void delete() {
		SQLiteDatabase db = mRecordMsgDB.getWritableDatabase();

		db.execSQL("delete from "+RecordDB.TABLE_NAME+";");
		db.close();
	}

	//by id
	public void deleteByTerId(String terId) {
		SQLiteDatabase db = mRecordMsgDB.getWritableDatabase();
		if(terId != ""){
			// Removes every record that belongs to one terminal.
			db.execSQL("delete from "+RecordDB.TABLE_NAME+" where TerId=?;", new Object[]{terId});
			db.close();
		}
	}
	
	//by title
	public void deleteByUserIdAndType(String userId, String type) {
		// This method, and the methods below that use mPushMsgDB, work on push.db rather than
		// record.db; the type argument is matched against the title column.
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		if(userId != ""){
			db.execSQL("delete from "+"PushMsg_table"+" where userid=?" +
					" and title=?;", new Object[]{userId, type});
			db.close();
		}
	}
	
	
	/**
	 * Drops the record table. Later record methods fail until the table exists again, because
	 * onCreate runs only for a new file or on a version change.
	 */
	public void deletetable() {
		SQLiteDatabase db = mRecordMsgDB.getWritableDatabase();
		db.execSQL("DROP TABLE RecordMsg_table;");
		db.close();
	}

	

	/**
	 * Returns all push messages from push.db in storage order, with no filter.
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
	
	
	/**
	 * Only _id and userid are filled. An id with no match gives an empty NoticeType, never null.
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
	 * Counts the rows of the record table in record.db, not push messages. count(*) always gives
	 * one row, which is read as text and then parsed.
	 */
	public int getPushMsgNum() {
		SQLiteDatabase db = mRecordMsgDB.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select count(*) as num from "+RecordDB.TABLE_NAME, null);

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
	 * Checks push.db for a message id. An exception from the query is swallowed and leaves the
	 * result false, and the cursor is closed in finally before the database is closed.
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

	
}
