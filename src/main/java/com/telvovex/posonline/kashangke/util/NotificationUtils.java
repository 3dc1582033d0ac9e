package com.telvovex.posonline.kashangke.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.telvovex.posonline.kashangke.R;

/**
 * 发送状态栏通知；Android 8.0 及以上先建立通知渠道
 */
public class NotificationUtils {
    private Context mContext;
    private String mChannelId;
    private String mChannelName;
    private NotificationManager mManager;

    public NotificationUtils(Context context, String channelId, String channelName) {
        mContext = context;
        mChannelId = channelId;
        mChannelName = channelName;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * @param sound    是否响铃
     * @param soundUri 铃声，为 null 时用系统默认的通知铃声
     * @param vibrate  是否震动
     */
    public void sendNotification(String title, String text, boolean sound, Uri soundUri, boolean vibrate) {
        if (soundUri == null) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 渠道建立后其铃声、震动由系统保存，以第一次建立时为准
            if (mManager.getNotificationChannel(mChannelId) == null) {
                NotificationChannel channel = new NotificationChannel(mChannelId, mChannelName,
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(vibrate);
                if (!sound) {
                    channel.setSound(null, null);
                } else {
                    channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
                mManager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(mContext, mChannelId);
        } else {
            builder = new Notification.Builder(mContext);
        }
        int defaults = Notification.DEFAULT_LIGHTS;
        if (sound) {
            builder.setSound(soundUri);
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(defaults);
        mManager.notify(mChannelId.hashCode(), builder.build());
    }
}
