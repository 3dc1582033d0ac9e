package com.telvovex.posonline.kashangke.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvovex.posonline.kashangke.entity.NoticeType;

public class MyBroadcastReceiver extends BroadcastReceiver {
	
	public interface OnRefreshMsgCount {
		public void refreshMsgCount(NoticeType nt);
	}
	private OnRefreshMsgCount mOnRefreshMsgCount;
	@Override
	public void onReceive(Context context, Intent intent) {
		NoticeType nt = intent.getParcelableExtra("PULLSERVICE");
		if (mOnRefreshMsgCount != null) {
			mOnRefreshMsgCount.refreshMsgCount(nt);
		}
	}
	public void setOnRefreshMsgCount(OnRefreshMsgCount onRefreshMsgCount) {
		this.mOnRefreshMsgCount = onRefreshMsgCount;
	}
}
