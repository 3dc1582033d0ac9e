/*
 * Turns a JSON array of daily attendance rows into AttendanceRecordEntity objects, one per
 * element, in array order. Each row gives its date with any time part cut off, eight ReadTime
 * values passed through TimeUtil.strToHHmmStr, and eight ClassTime values stored as received.
 */
package com.telvovex.posonline.kashangke.parse;

import com.telvovex.posonline.kashangke.entity.AttendanceRecordEntity;
import com.telvovex.posonline.kashangke.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析考勤记录实体类
 */

public class AttendanceRecordParse {

	public static ArrayList<AttendanceRecordEntity> parseAttendanceRecord(String attendanceRecord) {
		ArrayList<AttendanceRecordEntity> list_attendanceRecord = new ArrayList<>();
		try {
			// A JSONException from parsing or from a non-object element ends the loop, and rows
			// added before it are still returned.
			JSONArray jsonArray = new JSONArray(attendanceRecord);
			for (int i = 0; i < jsonArray.length(); i++) {
				AttendanceRecordEntity attendanceRecordEntity = new AttendanceRecordEntity();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// optString yields an empty string for a missing key, so absent fields become
				// empty text and the row is not dropped.
				String date = jsonObject.optString("AttendDate");
				// Keeps only the text before the first T, which drops the time part of a combined
				// date-time value; values without a T pass unchanged.
				if (date.contains("T")) {
					String[] split = date.split("T");
					date = split[0];
				}
				attendanceRecordEntity.setAttendDate(date); // 日期
				attendanceRecordEntity.setRealTime1(TimeUtil.strToHHmmStr(jsonObject.optString("ReadTime1"))); // 上下班时间
				attendanceRecordEntity.setRealTime2(TimeUtil.strToHHmmStr(jsonObject.optString("ReadTime2"))); // 上下班时间
				attendanceRecordEntity.setRealTime3(TimeUtil.strToHHmmStr(jsonObject.optString("ReadTime3"))); // 上下班时间
				attendanceRecordEntity.setRealTime4(TimeUtil.strToHHmmStr(jsonObject.optString("ReadTime4"))); // 上下班时间
				attendanceRecordEntity.setRealTime5(TimeUtil.strToHHmmStr(jsonObject.optString("ReadTime5"))); // 上下班时间
				attendanceRecordEntity.setRealTime6(TimeUtil.strToHHmmStr(jsonObject.optString("ReadTime6"))); // 上下班时间
				attendanceRecordEntity.setRealTime7(TimeUtil.strToHHmmStr(jsonObject.optString("ReadTime7"))); // 上下班时间
				attendanceRecordEntity.setRealTime8(TimeUtil.strToHHmmStr(jsonObject.optString("ReadTime8"))); // 上下班时间
				attendanceRecordEntity.setShouldTime1(jsonObject.optString("ClassTime1")); // 上下班时间
				attendanceRecordEntity.setShouldTime2(jsonObject.optString("ClassTime2")); // 上下班时间
				attendanceRecordEntity.setShouldTime3(jsonObject.optString("ClassTime3")); // 上下班时间
				attendanceRecordEntity.setShouldTime4(jsonObject.optString("ClassTime4")); // 上下班时间
				attendanceRecordEntity.setShouldTime5(jsonObject.optString("ClassTime5")); // 上下班时间
				attendanceRecordEntity.setShouldTime6(jsonObject.optString("ClassTime6")); // 上下班时间
				attendanceRecordEntity.setShouldTime7(jsonObject.optString("ClassTime7")); // 上下班时间
				attendanceRecordEntity.setShouldTime8(jsonObject.optString("ClassTime8")); // 上下班时间
				list_attendanceRecord.add(attendanceRecordEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The list is never null: malformed input yields an empty or partial list.
		return list_attendanceRecord;
	}
}
