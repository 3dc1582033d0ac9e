/*
 * Detects shakes from accelerometer readings and reports each one to an OnShakeListener. A sample
 * is processed only if at least 100 ms have passed since the last processed sample. Its change
 * from that sample is turned into a speed. A shake is reported when the speed reaches the
 * threshold and more than 500 ms have passed since the last reported shake.
 */
package com.zalvotec.zxing.zxing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测器
 */
public class ShakeDetector implements SensorEventListener {

	/**
	 * 加速度传感器
	 */
	private Sensor sensor;

	/**
	 * 感应器管理器
	 */
	private SensorManager sensorManager;

	/**
	 * 是否已开始检测
	 */

	private boolean isDetecting = false;

	/**
	 * 上下文
	 */
	private final Context context;

	/**
	 * 手机摇晃接口
	 */
	private OnShakeListener onShakeListener;

	/**
	 * 加速度达到这值时，我们认为这是一个摇
	 */
	private static final int SPEED_SHRESHOLD = 2000;

	/**
	 * 更新各坐标轴值的间隔时间
	 */
	private static final int UPTATE_INTERVAL_TIME = 100;

	/**
	 * 摇间隔时间
	 */
	private static final int SHAKE_INTERVAL_TIME = 500;

	/**
	 * 上次记录的时间
	 */
	private long lastUpdateTime;

	/**
	 * 上次摇的时间
	 */
	private long lastShakeTime;

	/**
	 * 上次记录的X轴值
	 */
	private float lastX;

	/**
	 * 上次记录的Y轴值
	 */
	private float lastY;

	/**
	 * 上次记录的Z轴值
	 */
	private float lastZ;

	/**
	 * 构造方法
	 * 
	 * @param ctx
	 *            上下文
	 */
	public ShakeDetector(Context ctx) {
		// Detection starts at once, so the sensor is registered before any listener is set.
		context = ctx;
		// 传感器初始化
		start();
	}

	/**
	 * 开始检测
	 */
	public void start() {
		// 已开始检测则直接返回
		if (isDetecting) {
			return;
		}
		// 标记为已开始检测
		isDetecting = true;
		// 检索服务管理
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// 获得重力感应器
		if (sensorManager != null) {
			// 获得重力感应器
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		// 是否支持重力感应器
		if (sensor == null) {
			// With no accelerometer the method returns and leaves isDetecting true, so later start
			// calls also return early.
			return;
		}
		// 注册感应器
		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_GAME);
		// 初始化最后更新时间
		lastUpdateTime = System.currentTimeMillis() + 1000;
	}

	/**
	 * 取消注册
	 */
	public void stop() {
		isDetecting = false;
		// 取消注册
		sensorManager.unregisterListener(this);
	}

	/**
	 * 设置手机摇晃监听器
	 */
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/**
	 * Example: readings that change by a vector of length 30 over 150 ms give 30 / 150 * 10000 =
	 * 2000, just enough to count as a shake.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 现在的时间
		long currentUpdateTime = System.currentTimeMillis();
		// 时间间隔
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// 间隔太短则忽略
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			// start set lastUpdateTime one second ahead, so the interval is negative and samples
			// are ignored for roughly the first 1.1 seconds.
			return;
		}
		// 更新时间
		lastUpdateTime = currentUpdateTime;
		// 得出当前各坐标值
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// 各坐标轴的变化量
		float deltaX = x - lastX;
		// lastX, lastY and lastZ start at zero, so the first processed sample's change equals its
		// full reading.
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		// 更新坐标值
		lastX = x;
		lastY = y;
		lastZ = z;
		// 计算当前坐标值的速度
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)
				/ timeInterval * 10000;
		// 速度达到阈值且距上次摇晃足够久，才算一次摇晃
		if (speed >= SPEED_SHRESHOLD
				&& currentUpdateTime - lastShakeTime > SHAKE_INTERVAL_TIME) {
			lastShakeTime = currentUpdateTime;
			// A listener must be set by this point, because it is called without a null check.
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 接口：手机摇晃监听器
	 */
	public interface OnShakeListener {
		/**
		 * 手机摇晃
		 */
		public void onShake();
	}

}
