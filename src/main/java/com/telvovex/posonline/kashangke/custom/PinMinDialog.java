package com.telvovex.posonline.kashangke.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.custom.spinnerloading.SpinnerLoading;
import com.telvovex.posonline.kashangke.util.DensityUtil;

/**
 * 加载中对话框：转圈动画加一行提示文字
 */
public class PinMinDialog extends Dialog {

    public PinMinDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        SpinnerLoading loading = new SpinnerLoading(context);
        loading.setPaintMode(SpinnerLoading.PAINT_MODE_FILL);
        loading.setCircleRadius(DensityUtil.dip2px(context, 3));
        loading.setItemCount(8);
        layout.addView(loading);

        TextView tv_message = new TextView(context);
        tv_message.setText(message);
        tv_message.setPadding(padding, 0, 0, 0);
        layout.addView(tv_message);
        setContentView(layout);
    }
}
