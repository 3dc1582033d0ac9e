/*
 * Stand-in for the Getui push SDK's GTIntentService (the push service itself is not rebuilt).
 * The app's subclass is started by PushManager with one Intent per event; onStartCommand hands the
 * event to the matching callback: service pid, client id, online state, transmitted payload,
 * command result, notification arrived / clicked. The action names the event, EXTRA_VALUE carries it.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    public static final String ACTION_SERVICE_PID = "com.igexin.sdk.action.SERVICE_PID";
    public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
    public static final String ACTION_ONLINE_STATE = "com.igexin.sdk.action.ONLINE_STATE";
    public static final String ACTION_MESSAGE_DATA = "com.igexin.sdk.action.MESSAGE_DATA";
    public static final String ACTION_COMMAND_RESULT = "com.igexin.sdk.action.COMMAND_RESULT";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.igexin.sdk.action.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.igexin.sdk.action.NOTIFICATION_CLICKED";
    public static final String EXTRA_VALUE = "value";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_SERVICE_PID.equals(action)) {
            onReceiveServicePid(this, intent.getIntExtra(EXTRA_VALUE, 0));
        } else if (ACTION_CLIENT_ID.equals(action)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_VALUE));
        } else if (ACTION_ONLINE_STATE.equals(action)) {
            onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_VALUE, false));
        } else if (ACTION_MESSAGE_DATA.equals(action)) {
            onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_VALUE));
        } else if (ACTION_COMMAND_RESULT.equals(action)) {
            onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_VALUE));
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationMessageArrived(this, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_VALUE));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotificationMessageClicked(this, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_VALUE));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
