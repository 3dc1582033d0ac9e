package com.telvovex.posonline.kashangke.util;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * 代码里生成按下/正常两态的背景
 */
public class ResourceUtil {
    public static void setBackgroundPressedSelector(Context context, View view, int normalResId, int pressedResId) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(pressedResId));
        selector.addState(new int[]{}, context.getResources().getDrawable(normalResId));
        view.setBackgroundDrawable(selector);
    }
}
