/*
 * Converts a device list response into Device objects: its Items field holds a JSON array, and
 * each element is parsed on its own and stamped with the response's TotalItems. Coded fields such
 * as locate type and run status are mapped to display strings or internal codes, some through the
 * Context's localized resources. A device that fails to parse is skipped by the inner catch, while
 * a bad Items value makes the outer catch return an empty list.
 */
package com.telvovex.posonline.kashangke.parse;

import android.content.Context;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析列表设备
 */

public class ListDeviceParse {

	public static List<Device> parseDeviceJson(JSONObject jsonObject, Context context) {

		List<Device> list = new ArrayList<>();
		try {

			// optString gives an empty string when Items is missing, and parsing that string
			// throws, so the outer catch returns an empty list.
			JSONArray jsonArray = new JSONArray(jsonObject.optString("Items"));

			for (int i = 0; i < jsonArray.length(); i++) {
				try {

				JSONObject deviceJSON = jsonArray.getJSONObject(i);
				Device deviceModel = new Device();
				// Every device from one response carries the same TotalItems, which is 0 if the
				// key is absent.
				deviceModel.setTotalItems(jsonObject.optInt("TotalItems"));//设置总数量
				// getString throws on a missing key, so every field read with getString is
				// required, and lacking any one drops the whole device through the inner catch.
				deviceModel.setAlarmContent(deviceJSON.getString("AlarmContent"));
				// The alarm flag is set only when the server text exactly matches R.string.baojing
				// in the current resources.
				if (deviceJSON.getString("FullStatusDescription").equals(context.getResources().getString(R.string.baojing))) {//报警
					deviceModel.setAlarm(true);
				} else {
					deviceModel.setAlarm(false);
				}
				if (deviceJSON.getString("AlarmTime") != null && deviceJSON.getString("AlarmTime").length() > 0) {
					deviceModel.setAlarmDt(TimeUtil.convertTimeToLong(deviceJSON.getString("AlarmTime"))); // alarm时间
				}
				if (deviceJSON.getString("LastComTime") != null && deviceJSON.getString("LastComTime").length() > 0) {
					deviceModel.setLastCmdDt(TimeUtil.convertTimeToLong(deviceJSON.getString("LastComTime"))); // 通讯时间
				}
				if (deviceJSON.optString("IsAttent") != null && deviceJSON.optString("IsAttent").length() > 0) {

					int follow = -1;
					// endsWith on the literal matches any suffix of it: false or alse give 0, true
					// or rue give 1, and e gives 0 because the false test runs first; any other
					// value leaves follow unset.
					if ("false".endsWith(deviceJSON.optString("IsAttent"))) {
						follow = 0;
					} else if ("true".endsWith(deviceJSON.optString("IsAttent"))) {
						follow = 1;
					}
					if (follow != -1) {
						deviceModel.setFollow(follow); // 关注的按钮
					}
				}
				// optString never returns null, so the direction is always set, and it is 0 when
				// absent or not numeric.
				if (deviceJSON.optString("Direction") != null) {
					deviceModel.setDirect(deviceJSON.optInt("Direction")); // 方向角度
				}
				deviceModel.setImeiNo(deviceJSON.getString("IMEI")); // IMEI号
				if (deviceJSON.getString("BLatitude") != null && deviceJSON.getString("BLatitude").length() > 0) {
					// A non-numeric latitude throws NumberFormatException, which skips this
					// device.
					deviceModel.setLat(Double.parseDouble(deviceJSON.getString("BLatitude"))); // latitude
				}
				if (deviceJSON.getString("LocateType") != null && deviceJSON.getString("LocateType").length()> 0) {
					String locateType = "";
					// Each literal is one character and the value is non-empty, so endsWith
					// matches only the exact code; an unlisted code such as 3 stores an empty
					// locate type.
					if ("1".endsWith(deviceJSON.getString("LocateType"))) {
						locateType = "GPS";
					} else if ("2".endsWith(deviceJSON.getString("LocateType"))) {
						locateType = context.getResources().getString(R.string.base_station);
					} else if ("0".endsWith(deviceJSON.getString("LocateType"))) {
						locateType = context.getResources().getString(R.string.weizhi);
					} else if ("4".endsWith(deviceJSON.getString("LocateType"))) {
						locateType = context.getResources().getString(R.string.beidou_station);
					} else if ("5".endsWith(deviceJSON.getString("LocateType"))) {
						locateType = context.getResources().getString(R.string.gps_beidou_station);
					} else if ("8".endsWith(deviceJSON.getString("LocateType"))) {
						locateType = context.getResources().getString(R.string.nashi);
					}
					deviceModel.setLocateType(locateType);
				}
				if (deviceJSON.getString("BLongitude") != null && deviceJSON.getString("BLongitude").length() > 0) {
					deviceModel.setLon(Double.parseDouble(deviceJSON.getString("BLongitude"))); // longitude
				}
				if (deviceJSON.getString("Longitude") != null && deviceJSON.getString("Longitude").length() > 0) {
					deviceModel.setLonGps(Double.parseDouble(deviceJSON.getString("Longitude"))); // longitude原始的
				}
				if (deviceJSON.getString("Latitude") != null && deviceJSON.getString("Latitude").length() > 0) {
					deviceModel.setLatGps(Double.parseDouble(deviceJSON.getString("Latitude"))); //latitude原始的
				}
				if (deviceJSON.getString("PowerRate") != null && deviceJSON.getString("PowerRate").length() > 0) {
					deviceModel.setPowerRate(Integer.parseInt(deviceJSON.getString("PowerRate"))); // 电量
				}
				if (deviceJSON.getString("MLongitude") != null && deviceJSON.getString("MLongitude").length() > 0) {
					deviceModel.setgLon(Double.parseDouble(deviceJSON.getString("MLongitude"))); // Google longitude
				}
				if (deviceJSON.getString("MLatitude") != null && deviceJSON.getString("MLatitude").length() > 0) {
					deviceModel.setgLat(Double.parseDouble(deviceJSON.getString("MLatitude"))); // Google latitude
				}
				deviceModel.setGpsRate(deviceJSON.getString("GpsRate")); // GPS信号
				deviceModel.setGsmRate(deviceJSON.getString("GsmRate")); // GSM信号
				deviceModel.setDipperRate(deviceJSON.getString("DipperRate")); // 北斗信号
				if (deviceJSON.getString("Speed") != null && deviceJSON.getString("Speed").length() > 0) {
					deviceModel.setRate(deviceJSON.getString("Speed")); // 速度
				}
				deviceModel.setStopDt(deviceJSON.getString("StopTime")); // 停留/行驶时间
				if (deviceJSON.getString("TerId") != null && deviceJSON.getString("TerId").length() > 0) {
					deviceModel.setTerId(Integer.parseInt(deviceJSON.getString("TerId")));
				}
				deviceModel.setTerName(deviceJSON.getString("TerName"));
				if (deviceJSON.getString("TerId") != null) {
					deviceJSON.getString("TerId").length();
				}
				deviceModel.setTerTypeName(deviceJSON.getString("TerTypeCode")); // 设备类型名字
				if (deviceJSON.getString("RunStatus") != null && deviceJSON.getString("RunStatus").length() > 0) {
					// Maps run status codes 1, 2, 3 and 9 to 0, 1, 3 and 4; any other code, for
					// example 5, stores -1.
					deviceModel.setTerUseStatuse("1".equals(deviceJSON.getString("RunStatus")) ?
							0 : "2".equals(deviceJSON.getString("RunStatus")) ?
							1 : "3".equals(deviceJSON.getString("RunStatus")) ?
							3 : "9".equals(deviceJSON.getString("RunStatus")) ?
							4 : -1);
				}
				// OwnerId and AgentId are read with optString and are optional, and AgentId is
				// stored through setClassId.
				if (deviceJSON.optString("OwnerId") != null && deviceJSON.optString("OwnerId").length() > 0) {
					deviceModel.setOwnerId(deviceJSON.optString("OwnerId"));
				}
				if (deviceJSON.optString("AgentId") != null && deviceJSON.optString("AgentId").length() > 0) {
					deviceModel.setClassId(deviceJSON.optString("AgentId"));
				}
				if (deviceJSON.getString("RunStatusName") != null && deviceJSON.getString("RunStatusName").length() > 0) {
					deviceModel.setRunStatusName(deviceJSON.getString("RunStatusName"));//运行状态
				}
				// A device is added only after every field above has parsed, so no half-filled
				// device enters the list.
				list.add(deviceModel);
				} catch (Exception e) {
					// 这一台的记录不全：只跳过它，后面的设备照常解析
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
