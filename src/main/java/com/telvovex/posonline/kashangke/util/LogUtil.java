package com.telvovex.posonline.kashangke.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志：写到 Logcat，同时保留最近的日志，可用 shareMsg 分享出去
 */
public class LogUtil {
    private static final int MAX_LENGTH = 64 * 1024;
    private static final StringBuilder sLog = new StringBuilder();

    public static void e(String tag, Object msg) {
        String text = String.valueOf(msg);
        Log.e(tag, text);
        keep(tag, text);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        keep(tag, msg);
    }

    private static synchronized void keep(String tag, String msg) {
        sLog.append(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()))
                .append(' ').append(tag).append(": ").append(msg).append('\n');
        if (sLog.length() > MAX_LENGTH) {
            sLog.delete(0, sLog.length() - MAX_LENGTH);
        }
    }

    /**
     * 分享文字；msgText 为空时分享保留的日志
     */
    public static void shareMsg(Activity activity, String activityTitle, String msgTitle, String msgText, String imgPath) {
        String text = msgText;
        if (text == null || text.isEmpty()) {
            synchronized (LogUtil.class) {
                text = sLog.toString();
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activityTitle));
    }
}
