package com.zalvotec.zxing.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalvotec.caputure.R;

import java.util.List;

/**
 * 扫描二维码：相机预览帧（NV21）交给 ZXing 解码，解出后震动并把结果返回调用者
 * （resultCode 1，extra SCAN_CODE_VALUE）。解码入口是 decodeFrame，预览回调调用它。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final int RESULT_SCAN = 1;
	public static final String SCAN_CODE_VALUE = "SCAN_CODE_VALUE";
	private static final int REQUEST_CAMERA = 101;

	private SurfaceHolder mHolder;
	private boolean mHasSurface;
	private boolean mCameraDenied;
	private Camera mCamera;
	private TextView tv_capture_hint;
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		tv_capture_hint = (TextView) findViewById(R.id.tv_capture_hint);
		mHolder = ((SurfaceView) findViewById(R.id.sv_capture_preview)).getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		closeCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (mHasSurface) {
					openCamera();
				}
			} else {
				mCameraDenied = true;
				tv_capture_hint.setText(R.string.scan_camera_error);
			}
		}
	}

	// 打开相机并开始预览，每次取一帧解码
	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (!mCameraDenied) { // 用户拒绝后不再反复弹出授权框
				requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
			}
			return;
		}
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				tv_capture_hint.setText(R.string.scan_camera_error);
				return;
			}
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(parameters);
			}
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			mCamera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			tv_capture_hint.setText(R.string.scan_camera_error);
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (!decodeFrame(data, size.width, size.height) && mCamera != null) {
			// 没解出来，取下一帧
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 解码一帧 NV21 预览数据（只用亮度平面），解出时返回 true 并交出结果
	 */
	public boolean decodeFrame(byte[] data, int width, int height) {
		if (isFinishing()) {
			return false;
		}
		Result rawResult = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			rawResult = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧里没有码
		} finally {
			mReader.reset();
		}
		if (rawResult == null) {
			return false;
		}
		onVibrator();
		closeCamera();
		onScanResult(rawResult.getText());
		return true;
	}

	/**
	 * 把扫描结果交给调用者
	 */
	protected void onScanResult(String text) {
		Intent intent = new Intent();
		intent.putExtra(SCAN_CODE_VALUE, text);
		setResult(RESULT_SCAN, intent);
		finish();
	}
}
