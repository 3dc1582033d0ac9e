/*
 * Stores alarm push messages in the SQLite table PushMsg_table and reads them back, using database
 * handles from the single PushMsgPollDB helper made in the constructor. Writes come in one at a
 * time, under a caller-given or application-wide user id, or in batches inside one transaction.
 * Reads page through one user's rows newest first, count all or unread rows, and check whether an
 * AlarmId is stored. New rows start unread with isRead 0, and the two update methods set isRead to
 * 1. Several methods react to SQLiteDatabaseLockedException by sleeping two seconds and calling
 * again.
 */
package com.telvovex.posonline.kashangke.dao.poll.getpush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.SystemClock;
import android.util.Log;

import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.entity.PushMsgPollEntity;
import com.telvovex.posonline.kashangke.util.LogUtil;

import java.util.ArrayList;

public class PushMsgPollDao {

	/**
	 * Created once per DAO from the given Context; every method gets its readable or writable
	 * database from it.
	 */
	private PushMsgPollDB mPushMsgDB;

	public PushMsgPollDao(Context context) {
		mPushMsgDB = new PushMsgPollDB(context);
	}

	/** 删除全部 */
	public void delete() {
		String TABLE_NAME = "PushMsg_table";
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		String sql = "delete from "+TABLE_NAME+";";
		db.execSQL(sql);
		closeDbCursor(db, null);
	}

	// 关闭db与cursor
	private void closeDbCursor(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}

	}

	/** 通过userid删除 */
	public void deleteByUserId(String userId) {
		String TABLE_NAME = "PushMsg_table";
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		if (!"".equals(userId)) {
			String sql = "delete from "+TABLE_NAME+" " + "where userid=?;";
			db.execSQL(sql, new Object[] { userId });
			closeDbCursor(db, null);
		}
	}
	/**
	 * 删除表
	 * 
	 * */
	public void deletetable(){
		String TABLE_NAME = "PushMsg_table";
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		String sql = "DROP TABLE "+TABLE_NAME+";";
		db.execSQL(sql);
		closeDbCursor(db, null);
	}
	
	
	
	
	/**
	 * Inserts one message and returns the new row id, or -1 when SQLiteDatabase.insert fails. A
	 * null userId falls back to MyApplication.userId.
	 */
	public long insertTable(PushMsgPollEntity pushMsg, String userId) {
		// Rewrites the caller's own entity, so it keeps the T form after the call; the read path
		// turns T back into a space.
		pushMsg.CreateTime = pushMsg.CreateTime.replace(" ", "T");
		String TABLE_NAME_PUSHMSG = "PushMsg_table";
		long result = -1;
		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("AlarmId", pushMsg.AlarmId);
		cv.put("TotalItems", pushMsg.getTotalItems());
		if (userId == null) {
			cv.put("userid", MyApplication.userId);
		} else {
			cv.put("userid", userId);
		}
		cv.put("TerId", pushMsg.TerId);
		cv.put("IMEI", pushMsg.IMEI);
		cv.put("AlarmCode", pushMsg.AlarmCode);
		cv.put("AlarmContent", pushMsg.AlarmContent);
		cv.put("AlarmTime", pushMsg.AlarmTime);
		cv.put("StartTime", pushMsg.StartTime);
		cv.put("EndTime", pushMsg.EndTime);
		cv.put("IntervalDesc", pushMsg.IntervalDesc);
		cv.put("CreateTime", pushMsg.CreateTime);
		cv.put("Remark", pushMsg.Remark);
		cv.put("TerName", pushMsg.TerName);
		cv.put("Longitude", pushMsg.Longitude);
		cv.put("Latitude", pushMsg.Latitude);
		cv.put("MLongitude", pushMsg.MLongitude);
		cv.put("MLatitude", pushMsg.MLatitude);
		cv.put("BLongitude", pushMsg.BLongitude);
		cv.put("BLatitude", pushMsg.BLatitude);
		cv.put("PushContent", pushMsg.PushContent);
		// 新添加的消息状态为未读
		cv.put("isRead", 0);
		result = db.insert(TABLE_NAME_PUSHMSG, null, cv);
		closeDbCursor(db, null);
		return result;
	}
	
	    //插入消息
		public void insertTable(ArrayList<PushMsgPollEntity> pushMsgList) {
		
			String TABLE_NAME = "PushMsg_table";
			SQLiteDatabase db = null;
			try {
				// 长度不大于40时，过滤掉数据库中已存在的消息
				if (pushMsgList.size() <= 40) {
	
					ArrayList<PushMsgPollEntity> temlist = new ArrayList<PushMsgPollEntity>();
					for (int j = 0; j < pushMsgList.size(); j++) {
						PushMsgPollEntity temp = pushMsgList.get(j);
						if (!isPushMsgIdExist(temp.AlarmId)) {
							temlist.add(temp);// 获取不同的值插入数据库中
						}
					}
					pushMsgList = temlist;
				}
	
				db = mPushMsgDB.getWritableDatabase();
				db.beginTransaction();
	
				for (int j = 0; j < pushMsgList.size(); j++) {
					PushMsgPollEntity pushMsg = pushMsgList.get(j);
					ContentValues cv = new ContentValues();
					cv.put("AlarmId", pushMsg.AlarmId);
					cv.put("TotalItems", pushMsg.getTotalItems());
					cv.put("userid", MyApplication.userId);
					cv.put("TerId", pushMsg.TerId);
					cv.put("IMEI", pushMsg.IMEI);
					cv.put("AlarmCode", pushMsg.AlarmCode);
					cv.put("AlarmContent",
							pushMsg.AlarmContent);
					cv.put("AlarmTime", pushMsg.AlarmTime);
					cv.put("StartTime", pushMsg.StartTime);
					cv.put("EndTime", pushMsg.EndTime);
					cv.put("IntervalDesc",
							pushMsg.IntervalDesc);
					cv.put("CreateTime", pushMsg.CreateTime);
					cv.put("Remark", pushMsg.Remark);
					cv.put("TerName", pushMsg.TerName);
					cv.put("Longitude", pushMsg.Longitude);
					cv.put("Latitude", pushMsg.Latitude);
					cv.put("MLongitude", pushMsg.MLongitude);
					cv.put("MLatitude", pushMsg.MLatitude);
					cv.put("BLongitude", pushMsg.BLongitude);
					cv.put("BLatitude", pushMsg.BLatitude);
					cv.put("PushContent",
							pushMsg.PushContent);
					// 新添加的消息状态为未读
					cv.put("isRead", 0);
					// replace issues INSERT OR REPLACE, so a row that clashes with a unique
					// constraint of the table is swapped for the new one instead of failing.
					db.replace(TABLE_NAME, null, cv);
				}
				// Without this mark, endTransaction in the finally block rolls back every row of
				// the batch.
				db.setTransactionSuccessful();
	
			} catch (SQLiteDatabaseLockedException e) {
				e.printStackTrace();
				// After a lock it waits two seconds and calls itself with the list already
				// filtered above; the finally block still ends this attempt's transaction first.
				// Each further lock repeats the wait and the call.
				SystemClock.sleep(2000);
				insertTable(pushMsgList);
			} finally {
				// db is still null if the lock came before getWritableDatabase returned, and
				// inTransaction is false if it came before beginTransaction.
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
			closeDbCursor(db, null);
		}
	
	// -----------------------------------获取数据--------------------------------------------------------------
	
	/**
	 * 根据userid查询消息
	 * 
	 * @param userId
	 *            当前所在的userid
	 */
	public ArrayList<PushMsgPollEntity> getAllPushMsgByUserId(String userId,
			int limit, int offset) {
		ArrayList<PushMsgPollEntity> list_push = new ArrayList<PushMsgPollEntity>();

		String TABLE_NAME_PUSHMSG = "PushMsg_table";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		db = mPushMsgDB.getReadableDatabase();

		Log.e("查询的userid", userId);
		// offset is a 1-based page number, not a row count: limit 20 with offset 3 skips (3-1)*20
		// = 40 rows and returns rows 41 to 60 of the user's messages, newest CreateTime first.
		// CreateTime is compared as text.
		String sql = "select " + "*" + " from " + TABLE_NAME_PUSHMSG
				+ " where userid=? "
				+ " order by CreateTime DESC"
				+ " limit " + limit + " offset " + (offset - 1) * limit;
		cursor = db.rawQuery(sql, new String[] { userId });
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop never
		// runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PushMsgPollEntity pushMsg = new PushMsgPollEntity();
			pushMsg.AlarmId = cursor.getLong(cursor
					.getColumnIndex("AlarmId"));
			pushMsg.setTotalItems(cursor.getInt(cursor
					.getColumnIndex("TotalItems")));
			pushMsg.TerId = cursor.getInt(cursor
					.getColumnIndex("TerId"));
			pushMsg.IMEI = cursor.getString(cursor
					.getColumnIndex("IMEI"));
			pushMsg.AlarmCode = cursor.getString(cursor
					.getColumnIndex("AlarmCode"));
			pushMsg.AlarmContent = cursor.getString(cursor
					.getColumnIndex("AlarmContent"));
			pushMsg.AlarmTime = cursor.getString(cursor
					.getColumnIndex("AlarmTime"));
			pushMsg.StartTime = cursor.getString(cursor
					.getColumnIndex("StartTime"));
			pushMsg.EndTime = cursor.getString(cursor
					.getColumnIndex("EndTime"));
			pushMsg.IntervalDesc = cursor.getString(cursor
					.getColumnIndex("IntervalDesc"));
			pushMsg.CreateTime = cursor.getString(cursor
					.getColumnIndex("CreateTime"));
			pushMsg.Remark = cursor.getString(cursor
					.getColumnIndex("Remark"));
			pushMsg.TerName = cursor.getString(cursor
					.getColumnIndex("TerName"));
			pushMsg.setIsRead(cursor.getInt(cursor
					.getColumnIndex("isRead")));
			pushMsg.Longitude = cursor.getDouble(cursor
					.getColumnIndex("Longitude"));
			pushMsg.Latitude = cursor.getDouble(cursor
					.getColumnIndex("Latitude"));
			pushMsg.MLongitude = cursor.getDouble(cursor
					.getColumnIndex("MLongitude"));
			pushMsg.MLatitude = cursor.getDouble(cursor
					.getColumnIndex("MLatitude"));
			pushMsg.BLongitude = cursor.getDouble(cursor
					.getColumnIndex("BLongitude"));
			pushMsg.BLatitude = cursor.getDouble(cursor
					.getColumnIndex("BLatitude"));
			pushMsg.PushContent = cursor.getString(cursor
					.getColumnIndex("PushContent"));

			String CreateTime = null;
			CreateTime = pushMsg.CreateTime;

			// Undoes the T that the single insert puts between date and time, so callers see the
			// space form again.
			if (CreateTime.contains("T")) {
				pushMsg.CreateTime = CreateTime.replace("T", " ");
			}

			list_push.add(pushMsg);
			cursor.moveToNext();
		}
		closeDbCursor(db, cursor);
		return list_push;
	}
	
	//根据userId获及其报警消息总数量
	public int getPushMsgNumForUserId(String userId){
		
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mPushMsgDB.getReadableDatabase();
			String sql = "select " + "count(*)" + " from " + "PushMsg_table"
					+ " where userId=?";
			cursor = db.rawQuery(sql, new String[]{userId});
			// A count(*) query always yields one row, so in practice count takes that row's value.
			if (cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				count =  cursor.getInt(0);  
			}
		} catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
			SystemClock.sleep(2000);
			return getPushMsgNumForUserId(userId);
		}
		
		closeDbCursor(db, cursor);
		
		return count;
	}

	//根据userId获及其未读报警消息总数量
	public int getPushMsgNoReadNumForUserId(String userId){

		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = mPushMsgDB.getReadableDatabase();
			String sql = "select " + "count(*)" + " from " + "PushMsg_table"
					+ " where userId=? and isRead=0";
			cursor = db.rawQuery(sql, new String[]{userId});
			if (cursor!=null&&cursor.getCount()>0){
				cursor.moveToFirst();
				count =  cursor.getInt(0);
			}
		} catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
			SystemClock.sleep(2000);
			return getPushMsgNoReadNumForUserId(userId);
		}

		closeDbCursor(db, cursor);

		return count;
	}
	
	//删除
	public int deletePushMsgNumForUserId(String userId,int limit,int allMsgSize){
		
		SQLiteDatabase db = null;
		try {
			db = mPushMsgDB.getReadableDatabase();
			String sql = "delete from PushMsg_table where AlarmId in (select AlarmId from PushMsg_table where userId=? order by CreateTime DESC limit "+(allMsgSize-limit)+" offset "+limit+");";
			LogUtil.e("PollGetServiceE",sql);
			db.execSQL(sql, new Object[] { userId });
			
		} catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
			SystemClock.sleep(2000);
			// After a lock it waits two seconds and returns the user's total count from
			// getPushMsgNumForUserId instead of 0.
			return getPushMsgNumForUserId(userId);
		}
		
		closeDbCursor(db, null);
		
		return 0;
	}
	
	// 数据库中是否已存在某条记录
	public boolean isPushMsgIdExist(long msgId) {

		SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
		Cursor cursor = null;
		boolean isExist = false;

		try {
			String queryStr = "SELECT * FROM " + "PushMsg_table"
					+ " where AlarmId = " + msgId;
			cursor = db.rawQuery(queryStr, null);
			if (cursor != null && cursor.getCount() >= 1) {
				isExist = true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.isClosed();
			}
		}
		closeDbCursor(db, cursor);

		return isExist;
	}
	
	// 根据Id修改已读消息
	public void updataIsreadForAlarmId(String userId, String id) {
		try {
			SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("isRead", 1);
			String whereCause = "userid=? and "
					+ "AlarmId=?";
			db.update("PushMsg_table", cv, whereCause, new String[] {
					userId, id });
			closeDbCursor(db, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", "更新已读消息error" + e.toString());
		}
	}
	
	
	// 根据userId修改全部已读消息
	public void updataIsreadForUserId(String userId) {
		try {
			SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("isRead", 1);
			String whereCause = "userid=?";
			db.update("PushMsg_table", cv, whereCause, new String[] {
					userId });
			closeDbCursor(db, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", "更新已读消息error" + e.toString());
		}
	}
	
}
