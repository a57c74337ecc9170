/*
 * Shows an XMPP device's name in upper case and colours the text from the device colour and the
 * current monitor state. Setting either the device or the state recolours the text at once.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.color
import com.eldalix.android.ttmonitor.extensions.toColorInt
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState

class DeviceNameView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        isAllCaps = true
    }

    private var device: XmppDevice? = null

    /**
     * The colour is updated here too, because it depends on the device's colour.
     */
    fun setDevice(device: XmppDevice) {
        this.device = device
        text = device.name
        updateTextColor()
    }

    /**
     * Assigning a state recolours the text immediately, even when the value is unchanged.
     */
    var monitorState: MonitorState = MonitorState.PEACE
        set(value) {
            field = value
            updateTextColor()
        }

    /**
     * PEACE uses the device colour. MOTION uses the device colour only in Barkio builds and white
     * otherwise. NOISY is always white.
     */
    private fun updateTextColor() {
        when (monitorState) {
            MonitorState.PEACE -> setTextColor(device?.color.toColorInt())
            MonitorState.MOTION -> {
                if(BuildConfig.isBarkio){
                    setTextColor(device?.color.toColorInt())
                }else {
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                }
            }
            MonitorState.NOISY ->
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
        }
    }

}
