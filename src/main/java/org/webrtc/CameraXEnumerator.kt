/*
 * Enumerates cameras for WebRTC from MyCameraManager's available cameras, using the map's keys
 * sorted as device names, and builds CameraXCapturer instances from an initial configuration.
 */
package org.webrtc

import com.eldalix.android.ttmonitor.platform.platform_classes.camera.MyCameraManager
import com.eldalix.ttm.backend.common.tasks.stations.sender.CameraFacing
import org.webrtc.CameraEnumerationAndroid.CaptureFormat

class CameraXEnumerator : CameraEnumerator {
    /**
     * The deviceName is ignored, and every size has a framerate range of 5 to 30.
     */
    override fun getSupportedFormats(deviceName: String): List<CaptureFormat> = listOf(
        CaptureFormat(
            640, 360, 5, 30
        ),
        CaptureFormat(
            854, 480, 5, 30
        ),
        CaptureFormat(
            1280, 720, 5, 30
        )
    )

    override fun getDeviceNames(): Array<String> = MyCameraManager.availableCameras.keys.toTypedArray().sortedArray()

    /**
     * Unknown names and cameras without cameraInfo count as not front-facing.
     */
    override fun isFrontFacing(deviceName: String): Boolean = MyCameraManager.availableCameras[deviceName]?.let {
        it.cameraInfo?.facing == CameraFacing.FRONT
    } ?: false

    /**
     * Any camera that is not front-facing counts as back-facing, unknown names included.
     */
    override fun isBackFacing(deviceName: String): Boolean = !isFrontFacing(deviceName)

    override fun createCapturer(
        deviceName: String,
        eventsHandler: CameraVideoCapturer.CameraEventsHandler?
    ): CameraVideoCapturer = createCapturer(
        InitialConfig(
            cameraId = CameraId.parse(deviceName),
            eventsHandler = eventsHandler,
            lowLightMode = CameraLowLightMode.OFF
        )
    )

    /**
     * Requires the handler to be a non-null CameraEventsCallback, because the cast fails
     * otherwise.
     */
    fun createCapturer(config: InitialConfig): CameraVideoCapturer = with(config) {
        CameraXCapturer(
            id = cameraId,
            eventsHandler = eventsHandler as CameraEventsCallback,
            cameraEnumerator = this@CameraXEnumerator,
            lowLightMode = lowLightMode
        )
    }

    data class InitialConfig(
        val cameraId: CameraId,
        val eventsHandler: CameraVideoCapturer.CameraEventsHandler?,
        val lowLightMode: CameraLowLightMode
    )
}
