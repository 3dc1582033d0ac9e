package com.telvovex.posonline.kashangke.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvovex.posonline.kashangke.util.LogUtil;

/**
 * 个推自定义推送服务（交给 PushManager.initialize 的 Service）。
 * 它的内容属于个推 SDK（推送长连接由 SDK 维护），这里只是一个最小的 Service，
 * 与 stubs/java/com/igexin/sdk 中的个推替身一起使用：替身 PushManager 启动和停止它。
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
