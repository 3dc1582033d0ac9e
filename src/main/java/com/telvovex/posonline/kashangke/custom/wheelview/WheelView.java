package com.telvovex.posonline.kashangke.custom.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮选择控件。代码中只有 OnWheelChangedListener、OnWheelClickedListener、OnWheelScrollListener
 * 以它为参数类型，没有地方创建或使用它，故只保留类型本身。
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
