package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentPsPreviewVideoContentBinding
import com.eldalix.android.ttmonitor.helpers.StringHelper
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor

/**
 * The baby's state over the video: awake (with the noise meter) or sleeping (with the last
 * noise or movement), for the station's avatar.
 */
class PSVideoActivityIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val binding: FragmentPsPreviewVideoContentBinding
    private val timeFormatter = TimeFormatter.create()

    var avatar: StationAvatar = StationAvatar.createDefault()
        private set

    init {
        inflate(context, R.layout.fragment_ps_preview_video_content, this)
        binding = FragmentPsPreviewVideoContentBinding.bind(getChildAt(0))
        setMonitorState(MonitorState.PEACE)
    }

    fun setAvatar(avatar: StationAvatar) {
        this.avatar = avatar
    }

    fun setMonitorState(monitorState: MonitorState) {
        val awake = monitorState != MonitorState.PEACE
        binding.boxAwake.visibility = if (awake) View.VISIBLE else View.GONE
        binding.noiseMeter.visibility = if (awake) View.VISIBLE else View.INVISIBLE
        binding.boxSleeping.visibility = if (awake) View.GONE else View.VISIBLE
    }

    /** When the last noise or movement was (none: no text). */
    fun setLastActivity(time: Long?, type: RecentActivityProcessor.RecentActivityType) {
        binding.lastActivityText.text = when {
            time == null -> null
            type == RecentActivityProcessor.RecentActivityType.NOISE -> StringHelper.formatNoiseAgo(timeFormatter, time)
            type == RecentActivityProcessor.RecentActivityType.MOTION -> StringHelper.formatMovementAgo(timeFormatter, time)
            else -> null
        }
    }

    fun setLastActivityClickListener(listener: View.OnClickListener) {
        binding.lastNoiseBackground.setOnClickListener(listener)
    }
}
