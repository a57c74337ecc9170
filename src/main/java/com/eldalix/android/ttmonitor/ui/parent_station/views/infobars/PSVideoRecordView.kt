/*
 * Shows the elapsed recording time in the sub info bar, and only in video display mode. Each
 * instance owns its own formatter, and setRecordingTime writes the formatted text into the bound
 * layout.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.infobars

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPsSubinfobarVideoRecordingBinding
import com.eldalix.android.ttmonitor.extensions.formatElapsedMillis
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.view.DisplayModeView

class PSVideoRecordView(context: Context) : LinearLayout(context), DisplayModeView {
    private val binding: ViewPsSubinfobarVideoRecordingBinding
    private val formatter = TimeFormatter.create()

    init {
        inflate(context, R.layout.view_ps_subinfobar_video_recording, this)
        binding = ViewPsSubinfobarVideoRecordingBinding.bind(this)
    }

    override fun setDisplayMode(displayMode: PSDisplayMode) {
        // In other modes the view is GONE but can still be a child of the bar. The bar therefore
        // still counts it, and its visibility listener is not notified.
        visibility = if (displayMode == PSDisplayMode.VIDEO) View.VISIBLE else View.GONE
    }

    /**
     * The value is passed unchanged to the formatter's formatElapsedMillis extension.
     */
    fun setRecordingTime(time: Long) {
        binding.recordingTimeText.text = formatter.formatElapsedMillis(time)
    }
}
