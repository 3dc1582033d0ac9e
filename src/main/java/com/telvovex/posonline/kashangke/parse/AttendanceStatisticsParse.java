/*
 * Reads four attendance counts from one JSON object into a new AttendanceStatisticsEntity, which
 * it returns even when parsing fails.
 */
package com.telvovex.posonline.kashangke.parse;

import com.telvovex.posonline.kashangke.entity.AttendanceStatisticsEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析考勤统计实体类
 */

public class AttendanceStatisticsParse {

	public static AttendanceStatisticsEntity parseStatisticsJson(String statisticsJson){

		AttendanceStatisticsEntity attendanceStatisticsEntity =new AttendanceStatisticsEntity();

		try {
			JSONObject jsonObject = new JSONObject(statisticsJson);
			// getInt throws on a missing or non-numeric key, so parsing stops there, and the
			// counts not yet set keep the entity's defaults.
			attendanceStatisticsEntity.setAskForLeaveCount(jsonObject.getInt("LeaveTimes"));
			attendanceStatisticsEntity.setBeLateCount(jsonObject.getInt("LateTimes"));
			attendanceStatisticsEntity.setLeaveEarlyCount(jsonObject.getInt("EarlyTimes"));
			attendanceStatisticsEntity.setTruantCount(jsonObject.getInt("AbsentTimes"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return attendanceStatisticsEntity;

	}


}
