/*
 * Supplies the backend's device tilt query on Android, looking up the default accelerometer once
 * when each detector is created.
 */
package com.eldalix.android.ttmonitor.core.motiondetection

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.core.system.DeviceTiltDetectorPlatformInbound
import com.eldalix.ttm.backend.core.system.DeviceTiltState

class AndroidDeviceTiltDetector : DeviceTiltDetectorPlatformInbound {

    /**
     * This is null on devices without an accelerometer. It is resolved at construction, so MyApp's
     * context must already be available.
     */
    private val sensor: Sensor? =
        (MyApp.getAppContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager)
            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    override fun getTiltState(): DeviceTiltState {
        // Without an accelerometer nothing can be measured, so the method returns UNKNOWN early.
        this.sensor ?: return DeviceTiltState.UNKNOWN

        return DeviceTiltState.UNKNOWN
    }
}
