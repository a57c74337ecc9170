/*
 * Runnable that copies one playback position into an event item's seek bar and time label, doing
 * nothing while item.isSeeking is true.
 */
package com.eldalix.android.ttmonitor.ui.activity_log

import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.activity_log.items.AwakeLogEventItem

class PlaybackProgressUpdater(
    val position: Long,
    val duration: Long,
    val item: AwakeLogEventItem
) : Runnable {

    override fun run() {
        if (!item.isSeeking) {
            val timeStr = TimeFormatter.formatElapsedMillis(item.timeFormatter, position)
            (item.holder?.findView(R.id.playerSeekBar) as AppCompatSeekBar?)?.apply {
                // Progress is scaled to the bar's max: position 30000 of duration 120000 with max
                // 1000 gives 0.25 * 1000 = 250.
                progress =
                    ((position.toFloat() / duration) * (item.holder!!
                        .findView(R.id.playerSeekBar) as AppCompatSeekBar?)!!.max).toInt()
            }
            (item.holder?.findView(R.id.tvPlaybackTime) as TextView?)?.text = timeStr
        }
    }

}
