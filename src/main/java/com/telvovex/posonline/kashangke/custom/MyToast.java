package com.telvovex.posonline.kashangke.custom;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.telvovex.posonline.kashangke.application.MyApplication;

/**
 * 全局提示：用 MyApplication.context 弹出 Toast，可在任意线程调用
 */
public class MyToast {

    /** 短时显示一段文字 */
    public static void makeText(String text) {
        show(text, Toast.LENGTH_SHORT, false);
    }

    /** 短时显示一个或多个字符串资源，多个时依次拼接 */
    public static void makeText(int... resIds) {
        StringBuilder text = new StringBuilder();
        for (int resId : resIds) {
            text.append(MyApplication.context.getString(resId));
        }
        show(text.toString(), Toast.LENGTH_SHORT, false);
    }

    /**
     * @param isLong   是否长时间显示
     * @param isCenter 是否显示在屏幕中间
     */
    public static void makeTextShowLong(boolean isLong, boolean isCenter, String text) {
        show(text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, isCenter);
    }

    private static void show(final String text, final int duration, final boolean isCenter) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Toast 只能在主线程弹出
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text, duration, isCenter);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(MyApplication.context, text, duration);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
