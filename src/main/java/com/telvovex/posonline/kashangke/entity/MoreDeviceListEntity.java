package com.telvovex.posonline.kashangke.entity;

import java.io.Serializable;

public class MoreDeviceListEntity implements Serializable{
	
	public int TerId;
	public String TerName;
	public String IMEI;
	/**
	 * Coordinates are boxed Double and may be null; unboxing them into a double throws
	 * NullPointerException.
	 */
	public Double Longitude; // X
	public Double Latitude; // Y
    public Double MLongitude; // X (MapBarLocaiton)
    public Double MLatitude; // Y (MapBarLocaiton)
    public Double BLongitude; // X (BaiDuLocation)
    public Double BLatitude; // Y (BaiDuLocation)
    public int LocateType; //定位类型(0：GPS;1:AGPS;2:LBS) 
	public String LocateTypeName; //定位类型(0：GPS;1:AGPS;2:LBS) 内容
	public int RunStatus; // 运动状态 0：静止、1：运动 
	public String RunStatusName; // 运动状态 0：静止、1：运动 
	public float Direction; // 方向 
	public String LocateTime; // 定位时间 
	public String Speed; // 辆运动速度 
	public String Collection; // 是否收藏 
	public String Icon; // 终端显示图标
	
	public boolean isChecked; 
	
	/**
	 * Takes a Boolean; passing null throws NullPointerException when it is unboxed into the field.
	 */
	public void setChecked(Boolean ischeck){
		isChecked = ischeck;
	}
	public boolean getChecked(){
		return  isChecked;
	}
	
}
