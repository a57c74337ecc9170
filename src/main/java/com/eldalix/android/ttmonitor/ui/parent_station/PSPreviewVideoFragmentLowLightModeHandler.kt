/*
 * Function object that passes each chosen low-light mode straight to the camera manager's
 * setLowLightMode, with no checks or stored state.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationCameraManager
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode

class PSPreviewVideoFragmentLowLightModeHandler(private val manager: ReceiverStationCameraManager) :
    (LowLightMode) -> Unit {
    override fun invoke(mode: LowLightMode) {
        manager.setLowLightMode(mode)
    }
}
