/*
 * Tells whether the device lies flat by sampling the accelerometer. start registers a listener
 * that keeps at most one reading per second, and getTiltState classifies the latest kept reading.
 * The state is UNKNOWN without an accelerometer, while not listening, or before the first reading
 * arrives. stop does not clear the last reading, so after a restart the old values are used until
 * a new one is kept.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.motiondetection

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.core.system.DeviceTiltDetectorPlatformInbound
import com.eldalix.ttm.backend.common.core.system.DeviceTiltState

import kotlin.math.abs

private const val GRAVITY = 10.0f

private const val ERROR_MARGIN = 1.15f

class AndroidDeviceTiltDetector: DeviceTiltDetectorPlatformInbound {

    private var lastSensorValues: FloatArray? = null

    private val sensorManager = Core.appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    private var listening = false

    private val sensorListener = object: SensorEventListener {

        private var lastTimestamp = 0L

        override fun onSensorChanged(event: SensorEvent?) {
            if (event == null)
                return

            // Event timestamps are in nanoseconds, so any event less than one second after the
            // last kept one is dropped.
            if (event.timestamp - lastTimestamp < 1_000_000_000) {
                return
            }
            lastTimestamp = event.timestamp

            // The values are cloned because the sensor framework may reuse the event's array for
            // later events.
            lastSensorValues = event.values.clone()
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    override fun getTiltState(): DeviceTiltState {
        val values = lastSensorValues

        if (accelerometer == null || !listening || values == null) {
            return DeviceTiltState.UNKNOWN
        }

        val xAxis = abs(values[0])
        val yAxis = abs(values[1])
        val zAxis = abs(values[2])

        // Example: (0.3, -0.5, 9.81) gives 0.3, 0.5 and |9.81 - 10| = 0.19, all within 1.15, so
        // the result is LYING. A device on its edge reading (0, 9.8, 0.5) is NOT_LYING.
        return if (xAxis <= ERROR_MARGIN && yAxis <= ERROR_MARGIN && abs(zAxis - GRAVITY) <= ERROR_MARGIN) {
            DeviceTiltState.LYING
        } else {
            DeviceTiltState.NOT_LYING
        }
    }

    override fun start() {
        synchronized(this) {
            if (!listening) {
                accelerometer?.let { sensorManager.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_NORMAL) }
                listening = true
            }
        }
    }

    override fun stop() {
        synchronized(this) {
            if (listening) {
                accelerometer?.let { sensorManager.unregisterListener(sensorListener) }
                listening = false
            }
        }
    }

    override fun isActive(): Boolean {
        return listening
    }
}
