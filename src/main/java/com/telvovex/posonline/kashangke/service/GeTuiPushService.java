package com.telvovex.posonline.kashangke.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvovex.posonline.kashangke.util.LogUtil;

/**
 * 个推自定义推送服务（交给 PushManager.initialize 的 Service）。
 * 它的内容属于个推 SDK（推送长连接由 SDK 维护），这里只是一个最小的 Service，
 * 由 PushManager 启动和停止。
 */
public class GeTuiPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e("GetuiSdkDemo", "GeTuiPushService onStartCommand");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
