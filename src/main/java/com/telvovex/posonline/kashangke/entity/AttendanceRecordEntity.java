/*
 * Carries one day of attendance for display: a title, the actual date, and eight numbered pairs of
 * actual and expected punch times. Per the field notes, numbers 1 to 8 run clock-in, clock-out for
 * four sessions in turn, so odd numbers are clock-ins and even numbers clock-outs. Every value is
 * a String kept exactly as set, and nothing here parses, compares or checks its format, so judging
 * a realTime against its shouldTime is left to the caller.
 */
package com.telvovex.posonline.kashangke.entity;

/**
 * 
 * @description 考勤记录实体类
 *
 */
public class AttendanceRecordEntity {
	//用于显示的日期
	private String title;
	//实际日期
	private String attendDate;
	//第一次上班实际打卡时间
	private String realTime1;
	//第一次应该打卡时间
	private String shouldTime1;
	//第一次下班实际打卡时间
	private String realTime2;
	//第一次下班应该打卡时间
	private String shouldTime2;
	//第二次上班实际打卡时间
	private String realTime3;
	//第二次上班应该打卡时间
	private String shouldTime3;
	//第二次下班实际打卡时间
	private String realTime4;
	//第二次下班该打卡时间
	private String shouldTime4;

	//第三次上班实际打卡时间
	private String realTime5;
	//第三次上班应该打卡时间
	private String shouldTime5;
	//第三次下班实际打卡时间
	private String realTime6;
	//第三次下班该打卡时间
	private String shouldTime6;

	//第四次上班实际打卡时间
	private String realTime7;
	//第四次上班应该打卡时间
	private String shouldTime7;
	//第四次下班实际打卡时间
	private String realTime8;
	//第四次下班该打卡时间
	private String shouldTime8;
	
	/**
	 * Accessors are grouped by kind: all eight realTime pairs first, then the eight shouldTime
	 * pairs, then title and attendDate. Each one only reads or writes its own field, and a new
	 * object returns null from every getter.
	 */
	public String getRealTime1() {
		return realTime1;
	}
	public void setRealTime1(String realTime1) {
		this.realTime1 = realTime1;
	}
	public String getRealTime2() {
		return realTime2;
	}
	public void setRealTime2(String realTime2) {
		this.realTime2 = realTime2;
	}
	public String getRealTime3() {
		return realTime3;
	}
	public void setRealTime3(String realTime3) {
		this.realTime3 = realTime3;
	}
	public String getRealTime4() {
		return realTime4;
	}
	public void setRealTime4(String realTime4) {
		this.realTime4 = realTime4;
	}
	public String getRealTime5() {
		return realTime5;
	}
	public void setRealTime5(String realTime5) {
		this.realTime5 = realTime5;
	}
	public String getRealTime6() {
		return realTime6;
	}
	public void setRealTime6(String realTime6) {
		this.realTime6 = realTime6;
	}
	public String getRealTime7() {
		return realTime7;
	}
	public void setRealTime7(String realTime7) {
		this.realTime7 = realTime7;
	}
	public String getRealTime8() {
		return realTime8;
	}
	public void setRealTime8(String realTime8) {
		this.realTime8 = realTime8;
	}
	/**
	 * A shouldTime and its realTime partner share the same number, so code that pairs them must
	 * use matching indices; for example, getRealTime3 goes with getShouldTime3 for the second
	 * clock-in.
	 */
	public String getShouldTime1() {
		return shouldTime1;
	}
	public void setShouldTime1(String shouldTime1) {
		this.shouldTime1 = shouldTime1;
	}
	public String getShouldTime2() {
		return shouldTime2;
	}
	public void setShouldTime2(String shouldTime2) {
		this.shouldTime2 = shouldTime2;
	}
	public String getShouldTime3() {
		return shouldTime3;
	}
	public void setShouldTime3(String shouldTime3) {
		this.shouldTime3 = shouldTime3;
	}
	public String getShouldTime4() {
		return shouldTime4;
	}
	public void setShouldTime4(String shouldTime4) {
		this.shouldTime4 = shouldTime4;
	}
	public String getShouldTime5() {
		return shouldTime5;
	}
	public void setShouldTime5(String shouldTime5) {
		this.shouldTime5 = shouldTime5;
	}
	public String getShouldTime6() {
		return shouldTime6;
	}
	public void setShouldTime6(String shouldTime6) {
		this.shouldTime6 = shouldTime6;
	}
	public String getShouldTime7() {
		return shouldTime7;
	}
	public void setShouldTime7(String shouldTime7) {
		this.shouldTime7 = shouldTime7;
	}
	public String getShouldTime8() {
		return shouldTime8;
	}
	public void setShouldTime8(String shouldTime8) {
		this.shouldTime8 = shouldTime8;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAttendDate() {
		return attendDate;
	}
	public void setAttendDate(String attendDate) {
		this.attendDate = attendDate;
	}
	
}
