package com.zalvotec.zxing.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.view.devicelist.BoundActivity;
import com.telvovex.posonline.kashangke.view.login.LoginActivity;
import com.zalvotec.zxing.create2code.Create2DCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Scanning: the camera frame is decoded and handed back to the screen that asked; Detailed shows a text's QR code. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** 相机预览帧(NV21): 亮度取二维码图片的像素,色度为 128 */
    private static byte[] frameOf(Bitmap qr) {
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            nv21[i] = (byte) (0.30 * Color.red(c) + 0.59 * Color.green(c) + 0.11 * Color.blue(c));
        }
        return nv21;
    }

    /** 打开扫描页,送入一帧,返回扫描页交回的结果 */
    private static void scan(Activity caller, Intent scanIntent, String text) throws Exception {
        CaptureActivity capture = (CaptureActivity) Robolectric.buildActivity(
                Class.forName(scanIntent.getComponent().getClassName()).asSubclass(Activity.class), scanIntent).setup().get();
        assertFalse(capture.decodeFrame(new byte[300 * 300 * 3 / 2], 300, 300));
        assertTrue(capture.decodeFrame(frameOf(Create2DCode.create2DCode(text)), 300, 300));
        assertTrue(capture.isFinishing());
        shadowOf(caller).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void theLoginScanFillsTheAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login_password)).setText("secret");
        login.findViewById(R.id.tv_saomiao_erweima).performClick();
        Intent scanIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
        scan(login, scanIntent, "demo");
        assertEquals("demo", ((EditText) login.findViewById(R.id.edit_login_acount)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.edit_login_password)).getText().toString());
    }

    @Test
    public void theBindPageScanFillsTheImei() throws Exception {
        MyApplication.userName = "demo"; // 已登录
        BoundActivity bound = Robolectric.buildActivity(BoundActivity.class).setup().get();
        bound.findViewById(R.id.btn_scan_input).performClick();
        Intent scanIntent = shadowOf(bound).getNextStartedActivity();
        assertEquals(com.telvovex.posonline.kashangke.util.scan.CaptureActivity.class.getName(),
                scanIntent.getComponent().getClassName());
        scan(bound, scanIntent, "868120100000045");
        assertFalse(bound.isFinishing());
        assertEquals("868120100000045", ((EditText) bound.findViewById(R.id.regist_enter_imei)).getText().toString());
    }

    @Test
    public void aDeniedCameraIsNotAskedForAgainWhenTheScreenResumes() {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity capture = controller.get();
        capture.surfaceCreated(null); // 预览画面就绪：申请相机权限
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume(); // 授权框关闭后页面恢复
        assertSame(asked, shadowOf(capture).getLastRequestedPermission());
        assertEquals(capture.getString(com.zalvotec.caputure.R.string.scan_camera_error),
                ((TextView) capture.findViewById(com.zalvotec.caputure.R.id.tv_capture_hint)).getText().toString());
    }

    @Test
    public void detailedShowsTheQrCodeOfTheText() throws Exception {
        Detailed.RESULT_MESSAGE = "868120100000011";
        Detailed.RESULT_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Detailed detailed = Robolectric.buildActivity(Detailed.class).setup().get();
        assertEquals("868120100000011",
                ((TextView) detailed.findViewById(com.zalvotec.caputure.R.id.result_textview)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) detailed.findViewById(com.zalvotec.caputure.R.id.result_mapview)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals("868120100000011", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
