// CameraCapturer and CameraSession are package-private in WebRTC: this class shares their package.
@file:Suppress("EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package org.webrtc

import android.content.Context
import androidx.camera.core.ZoomState
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.ImageExposureState

/**
 * WebRTC camera capturer that builds CameraX sessions. It keeps the flash, low-light mode and last
 * capture format so they can be applied to each new session, and it forwards exposure and
 * availability events to the events callback.
 */
class CameraXCapturer(
    id: CameraId?,
    private val eventsHandler: CameraEventsCallback,
    cameraEnumerator: CameraXEnumerator,
    private var lowLightMode: CameraLowLightMode
) : CameraCapturer(id?.cameraId, eventsHandler, cameraEnumerator) {
    private var cameraSession: CameraXSession? = null
    private var flashlightEnabled: Boolean = false
    /**
     * Last zoom state observed from the session. It stays null until a session reports one, and
     * until then zoom, min and max all read as 1.
     */
    private var zoomState: ZoomState? = null

    /**
     * Last requested capture format, stored so resetCameraSession can restart capture with the
     * same size and rate.
     */
    private var width: Int = 0
    private var height: Int = 0
    private var framerate: Int = 0

    /**
     * Reparsed from the superclass's cameraName on every read.
     */
    val cameraId get() = CameraId.parse(cameraName)

    val zoom get() = zoomState?.zoomRatio ?: 1f
    val minZoom get() = zoomState?.minZoomRatio ?: 1f
    val maxZoom get() = zoomState?.maxZoomRatio ?: 1f

    /**
     * Clamps to the last observed range before applying, so 5.0 with a max of 4.0 becomes 4.0;
     * does nothing without a session.
     */
    fun setZoom(zoom: Float) {
        cameraSession?.let {
            var newZoom = zoom

            if (newZoom < minZoom) newZoom = minZoom
            else if (newZoom > maxZoom) newZoom = maxZoom

            it.setZoom(newZoom)
        }

    }

    /**
     * Stores the value even without a session, so onDone applies it to the next session.
     */
    fun setFlash(enabled: Boolean) {
        flashlightEnabled = enabled

        cameraSession?.setFlash(flashlightEnabled)
    }

    override fun createCameraSession(
        createSessionCallback: CameraSession.CreateSessionCallback,
        events: CameraSession.Events,
        appContext: Context,
        surfaceTextureHelper: SurfaceTextureHelper,
        cameraName: String,
        width: Int,
        height: Int,
        framerate: Int
    ) {
        val actualEvents = wrapEventsCallback(events)
        val actualCreateSessionCallback = object : CameraSession.CreateSessionCallback {
                override fun onFailure(failureType: CameraSession.FailureType?, error: String?) {
                    createSessionCallback.onFailure(failureType, error)
                }

                // Applies the stored low-light mode and flash to the cameraSession field and
                // starts tracking its zoom before passing the session on; if that field is still
                // null, these steps are skipped.
                override fun onDone(session: CameraSession?) {
                    cameraSession?.apply {
                        setLowLightMode(lowLightMode)
                        setFlash(flashlightEnabled)
                        observeZoomState {
                            zoomState = it
                        }
                    }
                    createSessionCallback.onDone(session)
                }
            }
        cameraSession = CameraXSession.create(
            actualCreateSessionCallback,
            actualEvents,
            appContext,
            surfaceTextureHelper,
            CameraId.parse(cameraName),
            width, height, framerate
        )

        this.width = width
        this.height = height
        this.framerate = framerate
    }

    /**
     * Routes lifecycle and frame events to WebRTC's session events, while exposure and
     * availability events go to eventsHandler; a reset request restarts capture with the stored
     * format.
     */
    private fun wrapEventsCallback(events: CameraSession.Events) = object : CameraXEvents {
        override fun onCameraExposureStateChanged(exposureState: ImageExposureState) {
            eventsHandler.onExposureStateChanged(exposureState)
        }
        override fun onCameraExposureReady() {
            eventsHandler.onCameraExposureReady()
        }
        override fun onVideoExposureStateChanged(exposureState: ImageExposureState)
            = eventsHandler.onVideoExposureStateChanged(exposureState)
        override fun onCameraOpening() = events.onCameraOpening()
        override fun onCameraError(session: CameraSession?, error: String?) = events.onCameraError(session, error)
        override fun onCameraDisconnected(session: CameraSession?) = events.onCameraDisconnected(session)
        override fun onCameraClosed(session: CameraSession?) = events.onCameraClosed(session)
        override fun onFrameCaptured(session: CameraSession?, frame: VideoFrame?) = events.onFrameCaptured(session, frame)
        override fun onCameraAvailable() = eventsHandler.onCameraAvailable()
        override fun onCameraUnavailable() = eventsHandler.onCameraUnavailable()
        override fun resetCameraSession() = changeCaptureFormat(width, height, framerate)
    }

    /**
     * Reports false while no session exists.
     */
    val isExposureAcquired: Boolean get() = cameraSession?.isExposureAcquired() ?: false

    /**
     * Stored so later sessions start in this mode, and applied at once to the current session if
     * there is one.
     */
    fun setAutomaticLowLightMode(mode: CameraLowLightMode){
        this.lowLightMode = mode
        cameraSession?.setLowLightMode(mode)
    }
}
