/*
 * Stand-in for the Getui push SDK's PushManager (the push service and its server link are not rebuilt).
 * initialize starts the app's push Service and makes the client id (MD5 of package name and
 * ANDROID_ID); once an intent service is registered too, it is started with the service pid, the
 * client id and the online state. deliver(Context, byte[]) is the stand-in push channel: it hands
 * a transmitted payload to the registered intent service's onReceiveMessageData, as a push would.
 * stopService stops the push service and reports the offline state.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class PushManager {
    private static PushManager instance;

    private Class pushServiceClass;     // initialize 启动的推送服务
    private Class intentServiceClass;   // 接收推送事件的 GTIntentService
    private String clientId;
    private String appId;
    private boolean bound;              // 已把 clientId 交给 intentServiceClass
    private int messageCount;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context, Class userServiceClass) {
        Context app = context.getApplicationContext();
        pushServiceClass = userServiceClass;
        app.startService(new Intent(app, userServiceClass));
        appId = readAppId(app);
        clientId = makeClientId(app);
        bindIntentService(app);
    }

    public synchronized void registerPushIntentService(Context context, Class intentService) {
        if (intentService != intentServiceClass) {
            intentServiceClass = intentService;
            bound = false;
        }
        bindIntentService(context.getApplicationContext());
    }

    public synchronized void stopService(Context context) {
        if (pushServiceClass == null) {
            return;
        }
        Context app = context.getApplicationContext();
        app.stopService(new Intent(app, pushServiceClass));
        pushServiceClass = null;
        clientId = null;
        if (bound) {
            bound = false;
            app.startService(eventIntent(app, GTIntentService.ACTION_ONLINE_STATE).putExtra(GTIntentService.EXTRA_VALUE, false));
        }
    }

    /**
     * 推送通道：把一条透传消息交给已注册的 GTIntentService（onReceiveMessageData）。
     * 推送服务未启动或未注册接收服务时返回 false。
     */
    public synchronized boolean deliver(Context context, byte[] payload) {
        if (!bound) {
            return false;
        }
        Context app = context.getApplicationContext();
        messageCount++;
        GTTransmitMessage msg = new GTTransmitMessage(appId, UUID.randomUUID().toString(),
                String.valueOf(messageCount), payload, app.getPackageName(), clientId);
        app.startService(eventIntent(app, GTIntentService.ACTION_MESSAGE_DATA).putExtra(GTIntentService.EXTRA_VALUE, msg));
        return true;
    }

    private void bindIntentService(Context app) {
        if (bound || clientId == null || intentServiceClass == null) {
            return;
        }
        bound = true;
        app.startService(eventIntent(app, GTIntentService.ACTION_SERVICE_PID).putExtra(GTIntentService.EXTRA_VALUE, Process.myPid()));
        app.startService(eventIntent(app, GTIntentService.ACTION_CLIENT_ID).putExtra(GTIntentService.EXTRA_VALUE, clientId));
        app.startService(eventIntent(app, GTIntentService.ACTION_ONLINE_STATE).putExtra(GTIntentService.EXTRA_VALUE, true));
    }

    private Intent eventIntent(Context app, String action) {
        return new Intent(app, intentServiceClass).setAction(action);
    }

    private static String readAppId(Context app) {
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString("GETUI_APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // clientId：包名与 ANDROID_ID 的 MD5（32 位十六进制）
    private static String makeClientId(Context app) {
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((app.getPackageName() + ":" + androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
