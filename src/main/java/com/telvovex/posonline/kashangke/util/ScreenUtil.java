package com.telvovex.posonline.kashangke.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高（像素）
 */
public class ScreenUtil {
    private DisplayMetrics metrics = new DisplayMetrics();

    public ScreenUtil(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }
}
