/*
 * Holds per-device choices: which activity is the main screen, how to return there from the
 * activity MyApplication tracks, which student card style code fits the account type, and the icon
 * font asset name.
 */
package com.telvovex.posonline.kashangke.biz;

import android.content.Intent;

import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;

/**
 * 多款设备特殊化处理
 */
public class MultiInterfaceBiz {
    //主界面 MainActivity.class
    public static Class<? extends BaseActivity> getMainActivityClass() {
        // Always MainActivity here; startActivityForDevice compares the current screen against
        // this value.
        return MainActivity.class;
    }

    //直接跳转到主界面
    public static void startActivityForDevice() {
        try {
            BaseActivity currentMainActivity = MyApplication.currentMainActivity;
            // Nothing to do when MyApplication has no current activity recorded.
            if (currentMainActivity == null) return;

            //如果当前就是主界面
            if (currentMainActivity.getClass() == getMainActivityClass()) {
                // Compares exact classes, so a subclass of MainActivity would count as a different
                // screen.
                return;
            } else {
                //如果当前不是主界面，则跳转到主界面
                Intent intent = new Intent(currentMainActivity, getMainActivityClass());
                currentMainActivity.startActivity(intent);
                // Finishing after starting MainActivity takes the old screen off the back stack.
                currentMainActivity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //服务端配置 学生卡的样式
    public static int getStudentCardUiType() {
        // Teacher, principal and teacher-charge accounts get 1202, and every other account type
        // gets 1200.
        if (MyApplication.accountType == MyApplication.TYPE_TEACHER || MyApplication.accountType == MyApplication.TYPE_PRINCIPAL || MyApplication.accountType == MyApplication.TYPE_TEACHER_CHARGE) {
            return 1202;
        } else {
            return 1200;
        }
    }

    /**
     * 获取iconfont的字体文件名
     */
    public static String getIconFontInAssets() {
        // Returns only a file name, which the caller looks up inside the app's assets.
        return "iconfont.ttf";
    }
}
