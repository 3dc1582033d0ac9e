package com.telvovex.posonline.kashangke.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvovex.posonline.kashangke.service.DaemonService;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.PhoneSystemUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {
	private static long receverTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.e("pushService", "action=" + intent.getAction());
		boolean isRunservice = SPUtils.getBoolean(context, "isRunService", false);
		if(isRunservice && System.currentTimeMillis()-receverTime>1000 && !PhoneSystemUtil.getSystem().equals(PhoneSystemUtil.SYS_EMUI)){
			receverTime = System.currentTimeMillis();
			LogUtil.e("GetuiSdkDemo", "接收到广播，启动service");
			 Intent servicce = new Intent(context, DaemonService.class);	       
		     context.startService(servicce);
		}else{
			LogUtil.e("GetuiSdkDemo", "接收到广播，但不启动service");
		}
	}
}
