package com.eldalix.android.ttmonitor.platform.platform_classes.motiondetection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.ttm.backend.common.core.system.DeviceTiltState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The baby station's tilt check: the phone lying flat (gravity on z only) or not, from the
 * accelerometer, at most one reading a second, and UNKNOWN while not listening.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidDeviceTiltDetectorTest {

    @Test
    public void lyingFlatIsReadFromTheAccelerometerOncePerSecondWhileStarted() {
        Context context = RuntimeEnvironment.getApplication();
        Core.setAppContext(context);
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);

        AndroidDeviceTiltDetector detector = new AndroidDeviceTiltDetector();
        assertEquals(DeviceTiltState.UNKNOWN, detector.getTiltState());

        detector.start();
        sensors.sendSensorEventToListeners(reading(accelerometer, 1_000_000_000L, 0.3f, -0.5f, 9.8f));
        assertEquals(DeviceTiltState.LYING, detector.getTiltState());

        sensors.sendSensorEventToListeners(reading(accelerometer, 1_500_000_000L, 0.3f, 2.0f, 9.0f));
        assertEquals(DeviceTiltState.LYING, detector.getTiltState());

        sensors.sendSensorEventToListeners(reading(accelerometer, 2_100_000_000L, 0.3f, 2.0f, 9.0f));
        assertEquals(DeviceTiltState.NOT_LYING, detector.getTiltState());

        detector.stop();
        assertEquals(DeviceTiltState.UNKNOWN, detector.getTiltState());
    }

    private static android.hardware.SensorEvent reading(Sensor sensor, long timestamp, float x, float y, float z) {
        return SensorEventBuilder.newBuilder()
                .setSensor(sensor)
                .setTimestamp(timestamp)
                .setValues(new float[]{x, y, z})
                .build();
    }
}
