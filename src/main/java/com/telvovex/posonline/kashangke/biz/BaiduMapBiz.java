/*
 * Wraps the server calls behind the map screen for the terminal held in MyApplication.terId. These
 * calls read its live position and address, list its fences, save a one-key fence around a point
 * and delete fences. Fence writes carry the logged-in account and the password passed through
 * Md5Utils.encode, and Gson reads their replies into HttpResult.
 */
package com.telvovex.posonline.kashangke.biz;

import android.os.SystemClock;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.HttpResult;
import com.telvovex.posonline.kashangke.entity.TerFence;
import com.telvovex.posonline.kashangke.parse.FenceListParse;
import com.telvovex.posonline.kashangke.parse.MapPositionMessageParse;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class BaiduMapBiz {

	// 获取实时位置信息
	public Device getPositionMessage(HttpUtil mHttpUtil) {
		// Blocks the calling thread for 200 ms before the first request.
		SystemClock.sleep(200L);
		String jsonArr = mHttpUtil.executeVolley("get",
				"ter/GetTerLocation?id=" + MyApplication.terId
						+ "&key=YOUR_API_KEY", null);


		Device position =  MapPositionMessageParse.parsePositionDeviceJson(jsonArr, MyApplication.context);
		// A second request reverse-geocodes the parsed GPS latitude and longitude, and its raw
		// reply string becomes the address.
		position.setAddress(mHttpUtil.executeVolley("get", "geocoder/GetAddrByCulture?lat="+position.getLatGps()+"&lng="+position.getLonGps()+"&poiCount=2&key=YOUR_API_KEY", null));
		return position;
	}

	public List<TerFence> getFenceMessage(HttpUtil mHttpUtil , boolean create) {
		String jsonArr = mHttpUtil.executeVolley("get",
				"TerFence/GetListByTerId?terid=" + MyApplication.terId
						+ "&key=YOUR_API_KEY", null);
		return FenceListParse.parseFenceList(jsonArr,create);
	}

	public HttpResult setOneKeyFence(HttpUtil mHttpUtil, LatLng center) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("TerId", MyApplication.terId);// 设备id
			jsonObj.put("FenceName", MyApplication.imeiNumber);// 对应imei
			// Longitude comes before latitude, e.g. a center at latitude 30.5, longitude 114.3
			// yields "114.3,30.5;300".
			jsonObj.put("BRegion", center.longitude + ","
					+ center.latitude + ";300");// 一键设防区域
			jsonObj.put("AlarmType", 2);// 报警类型

			URLEncoder.encode(MyApplication.userName, "utf-8");
			jsonObj.put("account", MyApplication.userName); // 当前登录用户
			jsonObj.put("password", Md5Utils.encode(MyApplication.passWord)); // 当前登录用户密码

		} catch (Exception e) {
			e.printStackTrace();
		}

		String json = mHttpUtil.executeVolley("post", "fence/SaveOneKey",
				jsonObj);
		Gson gson = new Gson();
		return gson.fromJson(json, HttpResult.class);
	}

	// 批量删除围栏
	public HttpResult deleteOneKeyFence(HttpUtil mHttpUtil,List<TerFence> fencesList) {
		String json="";
		// One POST goes out per fence, but only the last reply is parsed; an empty list leaves
		// json as "" and Gson returns null for it.
		for (TerFence fence:fencesList){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("id", fence.getFenceId());// 围栏id
				URLEncoder.encode(MyApplication.userName, "utf-8");
				jsonObj.put("account", MyApplication.userName); // 当前登录用户
				jsonObj.put("password", Md5Utils.encode(MyApplication.passWord)); // 当前登录用户密码

			} catch (Exception e) {
				e.printStackTrace();
			}
			json = mHttpUtil.executeVolley("post", "fence/delete",
					jsonObj);
		}
		Gson gson = new Gson();
		return gson.fromJson(json, HttpResult.class);
	}
}
