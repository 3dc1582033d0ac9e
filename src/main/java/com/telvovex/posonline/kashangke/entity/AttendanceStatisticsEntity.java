/*
 * Holds four int tallies: late arrivals, early leaves, absences and leave requests. Each starts at
 * zero, and the setters store any value they get with no check for negatives, so all counting
 * happens outside this class.
 */
package com.telvovex.posonline.kashangke.entity;

/**
 * 
 * @description 考勤统计实体类
 *
 */
public class AttendanceStatisticsEntity {
	//迟到次数
	private int beLateCount;
	//早退次数
	private int leaveEarlyCount;
	//旷工次数
	private int truantCount;
	//请假次数
	private int askForLeaveCount;
	public int getBeLateCount() {
		return beLateCount;
	}
	public void setBeLateCount(int beLateCount) {
		this.beLateCount = beLateCount;
	}
	public int getLeaveEarlyCount() {
		return leaveEarlyCount;
	}
	public void setLeaveEarlyCount(int leaveEarlyCount) {
		this.leaveEarlyCount = leaveEarlyCount;
	}
	public int getTruantCount() {
		return truantCount;
	}
	public void setTruantCount(int truantCount) {
		this.truantCount = truantCount;
	}
	public int getAskForLeaveCount() {
		return askForLeaveCount;
	}
	public void setAskForLeaveCount(int askForLeaveCount) {
		this.askForLeaveCount = askForLeaveCount;
	}
	
}
