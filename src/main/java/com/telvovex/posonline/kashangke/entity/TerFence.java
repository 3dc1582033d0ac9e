/*
 * Holds one geofence: id, name, radius strings for two map coordinate systems, alarm direction,
 * fence shape, coordinate type, create and update audit fields, a remark and a TerCount value.
 * getMeter works out the radius by parsing the Baidu string, so that field must be set before
 * getMeter is called.
 */
package com.telvovex.posonline.kashangke.entity;

import java.io.Serializable;

/**
 * 地理围栏对象
 */
public class TerFence implements Serializable {
	private int fenceId;
	private String fenceName;
	private String BaiduLatLngRadius;
	private String GoogleLatLngRadius;
	private String AlarmType;
	private int FenceType;
	private int CoordType;
	private String CreateTime;
	private String CreateUser;
	private String UpdateTime;
	private String UpdateUser;
	private String Remark;
	private int TerCount;

	public String getFenceName() {
		return fenceName;
	}

	public void setFenceName(String fenceName) {
		this.fenceName = fenceName;
	}

	public int getFenceId() {
		return fenceId;
	}

	public void setFenceId(int fenceId) {
		this.fenceId = fenceId;
	}

	public String getBaiduLatLngRadius() {
		return BaiduLatLngRadius;
	}

	public void setBaiduLatLngRadius(String baiduLatLngRadius) {
		BaiduLatLngRadius = baiduLatLngRadius;
	}

	public String getGoogleLatLngRadius() {
		return GoogleLatLngRadius;
	}

	public void setGoogleLatLngRadius(String googleLatLngRadius) {
		GoogleLatLngRadius = googleLatLngRadius;
	}

	/**
	 * 报警类型 出界='Out' 进界='In'
	 */
	public String getAlarmType() {
		return AlarmType;
	}

	public void setAlarmType(String alarmType) {
		AlarmType = alarmType;
	}
	/**
	 *   0:表示 圆形围栏 
	 */
	public int getFenceType() {
		return FenceType;
	}

	public void setFenceType(int fenceType) {
		FenceType = fenceType;
	}

	/**
	 * 0:表示是普通地图（GCJ-02） 1表示百度地图（BD-09） 2表示Google地图（WGS-84）
	 */
	public int getCoordType() {
		return CoordType;
	}

	public void setCoordType(int coordType) {
		CoordType = coordType;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getCreateUser() {
		return CreateUser;
	}

	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getUpdateUser() {
		return UpdateUser;
	}

	public void setUpdateUser(String updateUser) {
		UpdateUser = updateUser;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public int getTerCount() {
		return TerCount;
	}

	public void setTerCount(int terCount) {
		TerCount = terCount;
	}

	// BaiduLatLngRadius 以 ";" 分隔，第二段为半径（米）
	public float getMeter() {
		// Float.valueOf parses the second segment: for "P;120.5", split gives ["P","120.5"] and
		// the method returns 120.5f. A null field throws NullPointerException. A value with no
		// ';', or nothing after it, throws ArrayIndexOutOfBoundsException, because split drops
		// trailing empty strings. A segment that isn't a number throws NumberFormatException.
		return Float.valueOf(getBaiduLatLngRadius().split(";")[1]);
	}
}
