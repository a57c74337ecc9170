/*
 * After the capturer switches camera, points the manager's activeCamera at the new camera's entry
 * in availableCameras and reports the result through the optional BoolCallback.
 */
package com.eldalix.android.ttmonitor.camera

import com.eldalix.android.ttmonitor.CrashlyticsHelper
import com.eldalix.android.ttmonitor.camera.MyCameraManager.Companion.availableCameras
import com.eldalix.ttm.backend.app.tasks.stations.camera.CameraFacing
import com.eldalix.ttm.backend.core.callbacks.BoolCallback
import org.webrtc.CameraVideoCapturer

internal class InternalSwitchCameraCallback(private val manager: MyCameraManager, private val callback: BoolCallback?, oldCameraId: String) : CameraVideoCapturer.CameraSwitchHandler {
	override fun onCameraSwitchDone(isFront: Boolean) {
		val newCameraId = manager.capturer!!.cameraId
		if (availableCameras.containsKey(newCameraId)) {
			manager.activeCamera = availableCameras[newCameraId]!!
		} else {
			// iterate cameras
			for ((key, value) in availableCameras) {
				if (isFront && value.facing == CameraFacing.FRONT) {
					manager.activeCamera = value
				} else if (!isFront && value.facing == CameraFacing.BACK) {
					manager.activeCamera = value
				}
			}
			CrashlyticsHelper.logException(IllegalStateException("Cannot find camera with id=$newCameraId, isFront=$isFront"))
		}
		// Reports success even when the fallback search was needed.
		callback?.onResult(true)
	}

	/**
	 * Errors report false first, then reach the listener through the manager's events observer as
	 * an Exception.
	 */
	override fun onCameraSwitchError(s: String) {
		callback?.onResult(false)
		manager.cameraEventsObserver.onCameraError(s)
	}
}
