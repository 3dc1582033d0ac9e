package com.telvovex.posonline.kashangke.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图标字体文本框：图标以字体字符（如 "\ue811"）作为文字显示
 */
public class EduSohoIconView extends TextView {

    public EduSohoIconView(Context context) {
        super(context);
    }

    public EduSohoIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EduSohoIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
