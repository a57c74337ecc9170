/*
 * Function object given to the camera selector: it asks the camera manager to change to the chosen
 * id, passing onSelected along as the callback for changeCamera.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationCameraManager

class PSPreviewVideoFragmentCameraSelectHandler(
    private val manager: ReceiverStationCameraManager
) : (String, () -> Unit) -> Unit {

    override fun invoke(cameraId: String, onSelected: () -> Unit) {
        manager.changeCamera(cameraId) { onSelected() }
    }
}
