package com.eldalix.android.ttmonitor.helpers

import android.content.Context
import android.media.AudioManager
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core

/**
 * The device's playback volume as the stations check it before they play sound.
 */
object AudioVolumeHelper {

    /**
     * Whether the volume of the audio stream [streamType] (0 is the voice call stream the
     * stations talk on) is below [threshold] of its maximum, e.g. 3 of 10 below 0.5.
     */
    @JvmStatic
    fun isVolumeLow(streamType: Int, threshold: Float): Boolean {
        val audioManager = Core.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audioManager.getStreamMaxVolume(streamType)
        return max > 0 && audioManager.getStreamVolume(streamType).toFloat() / max < threshold
    }

    /** The stream's volume is above the share of its maximum (the parent station's sound can be heard). */
    fun isVolumeAudible(streamType: Int, threshold: Float): Boolean = !isVolumeLow(streamType, threshold)
}
