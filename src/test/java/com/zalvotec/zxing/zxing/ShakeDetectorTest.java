package com.zalvotec.zxing.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * 摇一摇: the detector listens to the accelerometer; after its first second a strong change between
 * two readings is one shake. ShakeDetector reads System.currentTimeMillis, so the test waits in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeDetectorTest {

    @Test
    public void aStrongChangeAfterTheFirstSecondIsOneShake() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);

        ShakeDetector detector = new ShakeDetector(context);
        int[] shakes = {0};
        detector.setOnShakeListener(() -> shakes[0]++);
        assertTrue(sensors.hasListener(detector, accelerometer));

        // inside the first second even a strong reading is ignored
        Thread.sleep(100);
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{1000, 1000, 1000}).build());
        assertEquals(0, shakes[0]);

        // after it, a small change is no shake
        Thread.sleep(1050);
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0.5f, 0, 0}).build());
        assertEquals(0, shakes[0]);

        // a strong change is one (speed = change / ms * 10000, well above 2000 even after a slow second)
        Thread.sleep(150);
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{1000, 1000, 1000}).build());
        assertEquals(1, shakes[0]);

        detector.stop();
        assertFalse(sensors.hasListener(detector));
    }
}
