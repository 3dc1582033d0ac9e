/*
 * Fetches one page of devices visible to the logged-in user and hands the reply to
 * ListDeviceParse.
 */
package com.telvovex.posonline.kashangke.biz;

import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.parse.ListDeviceParse;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;

import java.util.List;

import org.json.JSONObject;

public class DeviceListBiz {
	public List<Device> getDeviceList(HttpUtil mHttpUtil,JSONObject buildGetJson,int pageindex,int pagesize,String sortField,String sortWay,String condition,String agentID) {
		String url="ter/GetPagingByUser?pageIndex="+pageindex+
				"&pageSize="+pagesize
				+ "&sortField="+sortField+"&sortWay="+sortWay+"&account="+ MyApplication.userName+"&password="+ Md5Utils.encode(MyApplication.passWord);
		if (condition!=null)
			url+="&condition="+condition;
		// agentId is added only when non-null and non-empty, while condition only needs to be
		// non-null.
		if (agentID!=null&&!agentID.equals("")){
			url+="&agentId="+agentID;
		}
		String json ="";
		// A null body means a GET of the paged URL; a body instead goes as a POST to
		// ter/PostMyTer, and the paging, sort and filter arguments are then ignored.
		if (buildGetJson==null){
			 json = mHttpUtil.executeVolley("get",
					url,buildGetJson);
		}else {
			 json = mHttpUtil.executeVolley("post",
					"ter/PostMyTer",buildGetJson);
		}
		JSONObject jsonobj=null;
		// A reply that fails to parse leaves jsonobj null, and null is what the parser receives.
		try {
			jsonobj=new JSONObject(json);
		}catch (Exception e){
			e.printStackTrace();
		}

		return ListDeviceParse.parseDeviceJson(jsonobj,MyApplication.context);
	}

}
