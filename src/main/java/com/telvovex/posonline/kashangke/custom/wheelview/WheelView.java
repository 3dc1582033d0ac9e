package com.telvovex.posonline.kashangke.custom.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮选择控件
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
