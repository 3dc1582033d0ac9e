package com.telvovex.posonline.kashangke.util.scan;

import android.content.Intent;

/**
 * 注册/绑定页扫描设备二维码：相机与解码同 com.zalvotec.zxing.zxing.CaptureActivity，
 * 结果以 resultCode 102、extra "result" 返回
 */
public class CaptureActivity extends com.zalvotec.zxing.zxing.CaptureActivity {

    public static final int RESULT_SCAN = 102;

    @Override
    protected void onScanResult(String text) {
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_SCAN, intent);
        finish();
    }
}
