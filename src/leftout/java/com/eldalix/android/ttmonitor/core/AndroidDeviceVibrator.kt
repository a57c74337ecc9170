/*
 * Starts and cancels a repeating vibration pattern on the device vibrator and tracks whether it
 * was started. start and stop both return early when the device has no vibrator, so vibrating
 * stays false on such devices.
 */
package com.eldalix.android.ttmonitor.core

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.core.system.DeviceVibratorPlatformInbound

// Android device vibrator
class AndroidDeviceVibrator : DeviceVibratorPlatformInbound {

    private val vibrator: Vibrator =
         MyApp.appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    private var vibrating: Boolean = false
    /**
     * Android waveform timings in milliseconds, alternating off and on: a 100 ms wait, 300 on, 300
     * off, 300 on, then 4100 off.
     */
    private val pattern = longArrayOf(100, 300, 300, 300, 4100)
    /**
     * On API 26 and above, repeating starts at index 1, so the 100 ms lead-in plays only once.
     * Below that, repeating restarts from index 0.
     */
    private val repeatIndex = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 1 else 0

    override fun isVibrating(): Boolean {
        return vibrating
    }

    override fun start() {
        if (!vibrator.hasVibrator()) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeatIndex))
        } else {
            vibrator.vibrate(pattern, repeatIndex)
        }

        vibrating = true
    }

    override fun stop() {
        if (!vibrator.hasVibrator()) {
            return
        }

        vibrator.cancel()
        vibrating = false
    }
}
