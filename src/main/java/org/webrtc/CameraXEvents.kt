// CameraSession is package-private in WebRTC: this interface shares its package.
@file:Suppress("EXPOSED_SUPER_INTERFACE")

package org.webrtc

import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.ImageExposureState

/**
 * Adds exposure, availability and session-reset callbacks to the WebRTC session events.
 */
interface CameraXEvents : CameraSession.Events {
    fun resetCameraSession()
    fun onVideoExposureStateChanged(exposureState: ImageExposureState)
    fun onCameraExposureStateChanged(exposureState: ImageExposureState)
    fun onCameraExposureReady()
    fun onCameraAvailable()
    fun onCameraUnavailable()
}
