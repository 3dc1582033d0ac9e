/*
 * Reads and writes two stores through two helpers: one holds serialized device lists keyed by user
 * id, and the other holds PushMsg_table with notice rows. Each method opens its database, runs one
 * statement or query, closes the database and returns plain values. Device lists are turned into
 * bytes by Java serialization on write and read back the same way, so the stored blob only makes
 * sense to code that has compatible Device classes. Notice rows map column by column to NoticeType
 * fields.
 */
package com.telvovex.posonline.kashangke.dao.devicelist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvovex.posonline.kashangke.dao.pushmsg.PushMsgDB;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.NoticeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 设备接口
 */
public class DeviceListDao {

    /**
     * Holds the device-list table, while the notice methods use mPushMsgDB instead.
     */
    private DeviceListDB mDeviceListDB;
    // 消息表（PushMsg_table）所在的库
    private PushMsgDB mPushMsgDB;

    public DeviceListDao(Context context) {
        mDeviceListDB = new DeviceListDB(context);
        mPushMsgDB = new PushMsgDB(context);
    }


    /**
     * 删除数据
     */
    public void delete() {
        SQLiteDatabase db = mDeviceListDB.getWritableDatabase();
        db.execSQL("delete from " + DeviceListDB.TABLE_NAME + ";");
        db.close();
    }

    /**
     * 插入Object
     *
     * @param deviceList
     * @param userid
     */
    public void insertObject(ArrayList<Device> deviceList, int userid) {

        // Serializes the whole list into an in-memory byte array, which is then stored as a blob.
        // If any Device cannot be serialized, writeObject throws, the outer catch prints the error
        // and nothing is stored.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();// 创建Byte数组输出流对象
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(deviceList);//将自定义类的对象写进数组中
            oos.flush();
            byte[] buf = baos.toByteArray();
            oos.close();
            baos.close();
            SQLiteDatabase db = mDeviceListDB.getWritableDatabase();
            try {

                // Acts as an upsert. A new userid inserts a row, while an existing userid breaks
                // the primary-key constraint, so execSQL throws and the catch replaces that user's
                // blob instead.
                db.execSQL("insert into " + DeviceListDB.TABLE_NAME + " (listDevice,userid) values(?,?)", new Object[]{buf, userid});
            } catch (Exception exinsert) {
                db.execSQL("update " + DeviceListDB.TABLE_NAME + " set listDevice=?" + "where userid=?", new Object[]{buf, userid});
            }
            db.close();
        } catch (Exception e) {

            e.printStackTrace();
        }//创建对象输出流对象并关联到ByteArrayOutputStream
    }

    /**
     * 获得Object
     *
     * @param userid
     * @return
     */
    public ArrayList<Device> getObject(int userid) {
        SQLiteDatabase db = mDeviceListDB.getReadableDatabase();
        // The int id is bound as text (for example 42 becomes "42"), and SQLite compares it with
        // the integer key.
        Cursor cursor = db.rawQuery(
                "select * from " + DeviceListDB.TABLE_NAME + " where userid=?",
                new String[]{userid + ""});
        // Stays null when no row exists or the blob cannot be deserialized, so callers must handle
        // a null result.
        ArrayList<Device> ret = null;
        if (cursor != null && cursor.getCount() != 0) {

            while (cursor.moveToNext()) {
                // 创建Byte数组输入流对象
                byte[] buffer = cursor.getBlob(cursor

                        .getColumnIndex("listDevice"));
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                ObjectInputStream ois;
                try {
                    ois = new ObjectInputStream(bais);
                    ret = (ArrayList<Device>) ois.readObject();
                    ois.close();
                    bais.close();
                    // Userid is the primary key, so at most one row comes back. The break stops
                    // after the first row that deserializes, and a row that fails is only logged
                    // while the loop goes on.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        db.close();
        return ret;

    }


    /**
     * 删除数据
     */
    public void deleteByUserId(String id) {
        SQLiteDatabase db = mDeviceListDB.getWritableDatabase();
        // An empty id skips the delete.
        if (!"".equals(id)) {
            db.execSQL("delete from " + DeviceListDB.TABLE_NAME + " where userid=?;", new Object[]{id});
            db.close();
        }

    }

    /**
     * 删除数据By用户与类型表更新
     */
    public void deleteByUserIdAndType(String id, String type) {
        SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
        if (!"".equals(id)) {
            // The type argument is matched against the title column, not the type column.
            db.execSQL("delete from PushMsg_table where userid=? and title=?;", new Object[]{id, type});
            db.close();
        }

    }

    /**
     * 删除表
     */
    public void deletetable() {
        SQLiteDatabase db = mDeviceListDB.getWritableDatabase();
        // Drops the table itself rather than its rows, unlike delete().
        db.execSQL("DROP TABLE " + DeviceListDB.TABLE_NAME + ";");
        db.close();
    }

    /**
     * 插入一条记录
     * 返回新行的ID，失败时为-1
     */
    public long insertTable(NoticeType noticeType) {
        SQLiteDatabase db = mPushMsgDB.getWritableDatabase();

        ContentValues cv = new ContentValues();
        // Each NoticeType field goes to the column of the same name, including the caller-supplied
        // _id.
        cv.put("userid", noticeType.getUserid());
        cv.put("_id", noticeType.get_id());
        cv.put("title", noticeType.getTitle());
        cv.put("content", noticeType.getContent());
        cv.put("type", noticeType.getType());
        cv.put("time", noticeType.getTime());
        cv.put("isRead", noticeType.getIsRead());
        Log.e("cv", cv.toString());
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so callers
        // should check rowId.
        long rowId = db.insert("PushMsg_table", null, cv);

        db.close();
        return rowId;
    }

    /**
     * 多条记录查询
     * 查找所有消息
     */
    public ArrayList<NoticeType> getAllPushMsg() {
        ArrayList<NoticeType> list = new ArrayList<>();
        SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
        Cursor cursor = db.query("PushMsg_table", null, null, null, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NoticeType push = new NoticeType();

            push.set_id(cursor.getString(cursor.getColumnIndex("_id")));//id
            push.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
            push.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            push.setContent(cursor.getString(cursor.getColumnIndex("content")));
            push.setType(cursor.getString(cursor.getColumnIndex("type")));
            push.setTime(cursor.getString(cursor.getColumnIndex("time")));
            push.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
            list.add(push);
            cursor.moveToNext();
        }
        db.close();
        return list;
    }

    /**
     * 多条记录查询
     * 通过userid查找所有该用户的消息
     */
    public ArrayList<NoticeType> getAllPushMsgByUserId(String id) {
        ArrayList<NoticeType> list = new ArrayList<>();
        SQLiteDatabase db = mPushMsgDB.getReadableDatabase();
        Cursor cursor;
        Log.e("查询的userid",id);
        // Rows with a higher isRead come first, then rows sorted by _id. For example, (_id 3,
        // isRead 0), (_id 1, isRead 1) and (_id 2, isRead 0) come back in the order 1, 2, 3.
        cursor = db.rawQuery("select *from PushMsg_table where userid=?  order by isRead DESC,_id ASC", new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NoticeType push = new NoticeType();

            push.set_id(cursor.getString(cursor.getColumnIndex("_id")));//id
            push.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
            push.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            push.setContent(cursor.getString(cursor.getColumnIndex("content")));
            push.setType(cursor.getString(cursor.getColumnIndex("type")));
            push.setTime(cursor.getString(cursor.getColumnIndex("time")));
            push.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
            list.add(push);
            cursor.moveToNext();
        }
        db.close();
        return list;
    }

    /**
     * 通过_id查找该推送消息
     * 只填入_id和userid
     */
    public NoticeType getPushMsgById(String id) {
        SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from PushMsg_table  where _id =?", new String[]{id});
        // A NoticeType is returned even when no row matches, with its fields left unset. Callers
        // must check its fields, not test for null.
        NoticeType push = new NoticeType();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                push.set_id(cursor.getString(cursor.getColumnIndex("_id")));//id
                push.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
            }
        }
        cursor.close();
        db.close();
        return push;
    }

    /**
     * 查询表格数据
     * 返回数量的值
     */
    public int getPushMsgNum() {
        String count = "0";
        SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
        // count(*) always yields exactly one row, so the result is 0 or more and never missing.
        // The "0" default only covers the case where that row is absent.
        Cursor cursor = db.rawQuery("select count(*) as num from PushMsg_table", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getString(cursor.getColumnIndex("num"));
            }
        }
        cursor.close();
        db.close();
        return Integer.parseInt(count);
    }

    /**
     * 根据ID查询表格数据
     * true:    存在
     * false:   不存在
     */
    public boolean isPushMsgIdExist(String id) {
        Cursor cursor = null;
        boolean isexist = false;
        SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
        // Any query failure is swallowed, so an error reads as false, the same as not found.
        try {
            cursor = db.rawQuery("SELECT * FROM PushMsg_table where _id = ?", new String[]{id});
            if (cursor != null && cursor.getCount() >= 1) {
                isexist = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        db.close();

        return isexist;
    }

    /**
     * 根据ID更新记录阅读状态
     */
    public void updataIsread(String id) {
        SQLiteDatabase db = mPushMsgDB.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isRead", 1);//key为字段名，value为值
        // An id that matches no row updates nothing and reports no error.
        db.update("PushMsg_table", cv, "_id=?", new String[]{id});
        db.close();
    }


}
