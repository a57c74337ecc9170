/*
 * Plays a repeating vibration pattern on the device's default vibrator until stop is called. The
 * init block picks the vibrator service for the API level, and start picks the waveform or the
 * legacy call. vibrating tracks whether start was last called on a device that has a vibrator.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.core.system.DeviceVibratorPlatformInbound

class AndroidDeviceVibrator : DeviceVibratorPlatformInbound {
    val vibrator: Vibrator

    val repeat: Int

    // Timings alternate off/on, starting with a 100 ms delay:
    // (100 wait) - (300 vibrate) - (300 wait) - (300 vibrate) - (4100 wait)
    // repeat 1 means the initial 100 ms delay is skipped when repeating
    val pattern = longArrayOf(100, 300, 300, 300, 4100)

    var vibrating = false

    init {
        // Below API 26 the repeat index is 0, so each cycle repeats the 100 ms leading delay as
        // well.
        this.repeat = if (Build.VERSION.SDK_INT >= 26) 1 else 0

        val context: Context = Core.appContext

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context
                .getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            this.vibrator = vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            this.vibrator = context
                .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    override fun start() {
        // On hardware without a vibrator, start does nothing and isRunning stays false.
        if (!vibrator.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(pattern, repeat)
        }

        vibrating = true
    }

    override fun stop() {
        if (!vibrator.hasVibrator()) return
        // cancel stops the repeating pattern, which otherwise never ends.
        vibrator.cancel()

        vibrating = false
    }

    override fun isRunning(): Boolean {
        return vibrating
    }
}
