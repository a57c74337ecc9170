package com.eldalix.android.ttmonitor.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus
import pb.PbComm

/**
 * The baby station's battery in the parent station's info bar: its level in percent, marked when
 * charging, in the colour of the display mode (warning colour when low).
 */
class BatteryProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var batteryStatus: BatteryStatus? = null
        private set
    private var mode = PSDisplayMode.NORMAL

    fun setBatteryStatus(status: BatteryStatus) {
        batteryStatus = status
        refresh()
    }

    fun setMode(displayMode: PSDisplayMode) {
        mode = displayMode
        refresh()
    }

    private fun refresh() {
        val status = batteryStatus
        text = when {
            status == null || status.level < 0 -> ""
            status.state == PbComm.BatteryStatus.BatteryState.CHARGING -> "${status.level}% +"
            else -> "${status.level}%"
        }
        val low = status != null && status.level in 0..10 && status.state != PbComm.BatteryStatus.BatteryState.CHARGING
        setTextColor(ContextCompat.getColor(context, when {
            low -> R.color.warning
            mode == PSDisplayMode.VIDEO -> R.color.ps_battery_video_mode
            else -> R.color.ps_infobar_text_color
        }))
    }
}
