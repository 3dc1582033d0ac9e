/*
 * Serializable record of one device's current state, kept as plain fields behind getters and
 * setters with no validation or derived values. Position is held in three separate double pairs,
 * lon/lat, lonGps/latGps and gLon/gLat, and none is converted into another here, so callers must
 * pick the pair they need. Times come in two forms: strings such as stopDt and locateTime, and
 * longs such as alarmDt and createDt. The class does not convert between the two forms. toString
 * prints a fixed subset of the fields, and a boolean alarm flag is declared at the end.
 */
package com.telvovex.posonline.kashangke.entity;

import java.io.Serializable;

public class Device implements Serializable {
	/**
	 * Numeric fields start at 0 and strings at null, except stopTimeSpan. A default 0.0 coordinate
	 * therefore cannot be told apart from a real value of zero.
	 */
	private int terTypeID;
	private String imeiNo;
	private String locateType;
	private String address;
	private String stopDt;
	private double lon;
	private double lat;
	private String terTypeName;
	
	/**
	 * gpsRate, rate, DipperRate and GsmRate are Strings while powerRate is an int, so comparing
	 * any of the first four as numbers needs parsing first.
	 */
	private String gpsRate;
	private int terId;
	private String terName;
	private int follow;
	private String rate;
	private int powerRate;
	private int terUseStatuse;

	private int direct;// 方向0-360
	private String alarmContent; // 报警信息
	private long alarmDt; // 报警时间
	private long createDt; // 创建时间
	private long expirationDT; // 到期时间
	private long LastCmdDt; // 最后一次下发指令时间
	private String DipperRate;// 北斗卫星数
	private String GsmRate;// 基站信号
	private String mileage;// 当日里程
	private double lonGps;// 北斗经度
	private double latGps;// 北斗纬度
	private double gLon;// 国标经度
	private double gLat;// 国标纬度
	/**
	 * Starts as an empty string rather than null, so getStopTimeSpan returns a non-null value
	 * unless a setter passes null.
	 */
	private String stopTimeSpan="";//未行驶的时长
	

	private String runStatusName;//--行驶状态
	private String classId;
	private String ownerId;
	private int stayTime;
	
	
	private String locateTime;//定位时间
	

	public int getStayTime() {
		return stayTime;
	}

	public void setStayTime(int stayTime) {
		this.stayTime = stayTime;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getRunStatusName() {
		return runStatusName;
	}

	public void setRunStatusName(String runStatusName) {
		this.runStatusName = runStatusName;
	}

	public String getStopTimeSpan() {
		return stopTimeSpan;
	}

	public void setStopTimeSpan(String stopTimeSpan) {
		this.stopTimeSpan = stopTimeSpan;
	}

	public String getLocateTime() {
		return locateTime;
	}

	public void setLocateTime(String locateTime) {
		this.locateTime = locateTime;
	}

	public double getLonGps() {
		return lonGps;
	}

	public void setLonGps(double lonGps) {
		this.lonGps = lonGps;
	}

	public double getLatGps() {
		return latGps;
	}

	public void setLatGps(double latGps) {
		this.latGps = latGps;
	}

	public int getDirect() {
		return direct;
	}

	/**
	 * Stores any int as given, so a value outside the 0 to 360 noted on the field passes through
	 * unchanged.
	 */
	public void setDirect(int direct) {
		this.direct = direct;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getGsmRate() {
		return GsmRate;
	}

	public void setGsmRate(String gsmRate) {
		GsmRate = gsmRate;
	}

	public String getDipperRate() {
		return DipperRate;
	}

	public void setDipperRate(String dipperRate) {
		DipperRate = dipperRate;
	}

	public String getGpsRate() {
		return gpsRate;
	}

	public void setGpsRate(String gpsRate) {
		this.gpsRate = gpsRate;
	}

	public int getTerTypeID() {
		return terTypeID;
	}

	public void setTerTypeID(int terTypeID) {
		this.terTypeID = terTypeID;
	}

	public String getImeiNo() {
		return imeiNo;
	}

	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}

	public String getLocateType() {
		return locateType;
	}

	public void setLocateType(String locateType) {
		this.locateType = locateType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getTerTypeName() {
		return terTypeName;
	}

	public void setTerTypeName(String terTypeName) {
		this.terTypeName = terTypeName;
	}

	public String getStopDt() {
		return stopDt;
	}

	public void setStopDt(String stopDt) {
		this.stopDt = stopDt;
	}

	public int getTerId() {
		return terId;
	}

	public void setTerId(int terId) {
		this.terId = terId;
	}

	public String getTerName() {
		return terName;
	}

	public void setTerName(String terName) {
		this.terName = terName;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public int getPowerRate() {
		return powerRate;
	}

	public void setPowerRate(int powerRate) {
		this.powerRate = powerRate;
	}

	public int getTerUseStatuse() {
		return terUseStatuse;
	}

	public void setTerUseStatuse(int terUseStatuse) {
		this.terUseStatuse = terUseStatuse;
	}

	public String getAlarmContent() {
		return alarmContent;
	}

	public void setAlarmContent(String alarmContent) {
		this.alarmContent = alarmContent;
	}

	public long getAlarmDt() {
		return alarmDt;
	}

	public void setAlarmDt(long alarmDt) {
		this.alarmDt = alarmDt;
	}

	public long getCreateDt() {
		return createDt;
	}

	public void setCreateDt(long createDt) {
		this.createDt = createDt;
	}

	public long getExpirationDT() {
		return expirationDT;
	}

	public void setExpirationDT(long expirationDT) {
		this.expirationDT = expirationDT;
	}

	public long getLastCmdDt() {
		return LastCmdDt;
	}

	public void setLastCmdDt(long lastCmdDt) {
		LastCmdDt = lastCmdDt;
	}

	/**
	 * Under JavaBeans naming these accessors expose properties named gLon and gLat, keeping the
	 * lower-case g because the text after "get" already starts in lower case.
	 */
	public double getgLon() {
		return gLon;
	}

	public void setgLon(double gLon) {
		this.gLon = gLon;
	}

	public double getgLat() {
		return gLat;
	}

	public void setgLat(double gLat) {
		this.gLat = gLat;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	private int totalItems;

	/**
	 * Prints terTypeID through gLat in a fixed order. stopTimeSpan, runStatusName, classId,
	 * ownerId, stayTime, locateTime, totalItems and isAlarm are not included, so log lines built
	 * from it will not show them.
	 */
	@Override
	public String toString() {
		return "Device [terTypeID=" + terTypeID + ", imeiNo=" + imeiNo
				+ ", locateType=" + locateType + ", address=" + address
				+ ", lon=" + lon + ", lat=" + lat + ", terTypeName="
				+ terTypeName + ", stopDt=" + stopDt + ", gpsRate=" + gpsRate
				+ ", terId=" + terId + ", terName=" + terName + ", follow="
				+ follow + ", rate=" + rate + ", powerRate=" + powerRate
				+ ", terUseStatuse=" + terUseStatuse + ", direct=" + direct
				+ ", alarmContent=" + alarmContent + ", alarmDt=" + alarmDt
				+ ", createDt=" + createDt + ", expirationDT=" + expirationDT
				+ ", LastCmdDt=" + LastCmdDt + ", DipperRate=" + DipperRate
				+ ", GsmRate=" + GsmRate + ", mileage=" + mileage + ", lonGps="
				+ lonGps + ", latGps=" + latGps + ", gLon=" + gLon + ", gLat="
				+ gLat + "]";
	}

	private boolean isAlarm;

	/**
	 * With getter isAlarm and setter setAlarm, JavaBeans introspection sees a boolean property
	 * named alarm, not isAlarm. This matters to any tool that maps properties by name.
	 */
	public boolean isAlarm() {
		return isAlarm;
	}

	public void setAlarm(boolean isAlarm) {
		this.isAlarm = isAlarm;
	}

}
