/*
 * Extends WebRTC's camera events handler with callbacks for camera availability, exposure
 * readiness and camera or video exposure state changes.
 */
package org.webrtc

import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.ImageExposureState

interface CameraEventsCallback : CameraVideoCapturer.CameraEventsHandler {
    fun onCameraAvailable()
    fun onCameraUnavailable()
    fun onCameraExposureReady()

    fun onExposureStateChanged(exposureState: ImageExposureState)

    fun onVideoExposureStateChanged(exposureState: ImageExposureState)
}
