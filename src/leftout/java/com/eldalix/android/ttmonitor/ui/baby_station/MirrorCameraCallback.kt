/*
 * On success, sets the video view's mirroring from whether the current camera is front-facing. It
 * then passes every result, failures included, to the optional delegate, always after the
 * mirroring update.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import com.eldalix.android.ttmonitor.platform.platform_classes.camera.MyCameraManager
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback

class MirrorCameraCallback(
    private val fragment: BabyStationFragment,
    private val cameraManager: MyCameraManager,
    private val delegate: CameraStateCallback?,
) : BoolCallback {
    override fun onResult(success: Boolean) {
        if (success) {
            fragment.binding().videoView.setMirror(cameraManager.isFrontCamera())
        }
        delegate?.onResult(success)
    }
}
