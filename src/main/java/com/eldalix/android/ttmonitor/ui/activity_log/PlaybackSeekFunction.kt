/*
 * Seeks the fragment's current player to a fraction of its length, starting playback first if it
 * is stopped; for example, 0.5 of 2000 ms seeks to 1000.
 */
package com.eldalix.android.ttmonitor.ui.activity_log

internal class PlaybackSeekFunction(private val fragment: BaseActivityLogDetailFragment) :
    (Float) -> Unit {
    override fun invoke(seekPercent: Float) {

        if (fragment.activityLogPlayer?.oggPlayer?.isPlaying == false) {
            fragment.activityLogPlayer?.startPlayback()
        }

        fragment.activityLogPlayer?.oggPlayer?.apply {
            val durationMs = (sampleCount / 48000f * 1000f).toInt()
            seekTo((durationMs * seekPercent).toLong())
        }
    }
}
