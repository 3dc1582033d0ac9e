package com.telvovex.posonline.kashangke.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * 从屏幕一侧滑入的对话框：可设置窗口宽高、停靠位置和进出动画
 */
public class SlideinDialog extends Dialog {

    public SlideinDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setWidth(int width) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        getWindow().setAttributes(params);
    }

    public void setHeight(int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = height;
        getWindow().setAttributes(params);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    public void setWindowAnimations(int resId) {
        getWindow().setWindowAnimations(resId);
    }
}
