/*
 * Throttles accelerometer events by their timestamps, keeping at most one per second and ignoring
 * accuracy changes.
 */
package com.eldalix.android.ttmonitor.core.motiondetection

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

class TiltSensorListener(
    private val detector: AndroidDeviceTiltDetector
) : SensorEventListener {

    /**
     * This starts at 0, so the first event is kept only if its timestamp is at least one second.
     */
    private var lastEventTimestamp: Long = 0L

    override fun onSensorChanged(event: SensorEvent?) {
        event ?: return

        val now = event.timestamp
        val oneSecondInNanos = 1000000000
        // For example, last = 5.0e9 and now = 5.4e9 give a delta of 0.4e9, which is under the
        // limit, so the event is dropped.
        if (now - lastEventTimestamp < oneSecondInNanos) {
            return // 1_000_000_000 ns == 1 s
        }

        lastEventTimestamp = now // update timestamp for next delta measurement
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // no-op
    }
}
