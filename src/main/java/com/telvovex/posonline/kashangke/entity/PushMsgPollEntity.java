/*
 * Carries one pushed alarm message: the sending device's TerId, IMEI and TerName, the alarm code
 * and text, its time fields, a remark, and the position as three coordinate pairs, plus a read
 * state and a total count. Most fields are public; of the instance fields, only isRead and
 * TotalItems go through accessors.
 */
package com.telvovex.posonline.kashangke.entity;

import java.io.Serializable;

/**
 * 消息推送实体类
 */
public class PushMsgPollEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public long AlarmId;
	public long TerId;
	public String IMEI;
	public String TerName;
	public String AlarmCode;
	public String AlarmContent;
	public String AlarmTime;
	public String StartTime;
	public String EndTime;
	public String IntervalDesc;
	public String CreateTime;
	public String Remark;
	/**
	 * AlarmCode=VibrateAlarm 时取值，其他为null 消息中string参数值My参数
	 */
	public String PushContent;
	/**
	 * 发生报警的终端定位经度（X） 取自终端表定位时间非空
	 */
	public double Longitude;
	/**
	 * 发生报警的终端定位纬度（Y） 取自终端表定位时间非空
	 */
	public double Latitude;
	/**
	 * These are primitive doubles, so coordinates that are never set read as 0.0, not null.
	 */
	public double MLongitude;
	public double MLatitude;
	/**
	 * 未读消息0 已读1
	 */
	private int isRead;
	private int TotalItems;

	public int getTotalItems() {
		return TotalItems;
	}

	public void setTotalItems(int totalItems) {
		TotalItems = totalItems;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public double BLongitude;
	public double BLatitude;

	@Override
	public String toString() {
		return "PushMsgPollEntity [AlarmId=" + AlarmId + ", TerId=" + TerId + ", IMEI=" + IMEI + ", AlarmCode=" + AlarmCode + ", AlarmContent=" + AlarmContent + ", StartTime=" + StartTime + ", EndTime=" + EndTime
				+ ", IntervalDesc=" + IntervalDesc + ", CreateTime=" + CreateTime + ", Remark=" + Remark + ", TerName=" + TerName + ", isRead=" + isRead + ", TotalItems=" + TotalItems + "]";
	}
}
