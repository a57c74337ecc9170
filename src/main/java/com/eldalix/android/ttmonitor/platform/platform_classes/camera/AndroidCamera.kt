package com.eldalix.android.ttmonitor.platform.platform_classes.camera

import android.util.Range
import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera
import com.eldalix.ttm.backend.common.tasks.stations.sender.CameraFacing

/**
 * A camera of this phone: the station's description of it ([camera], also read as [cameraInfo])
 * and what the capture session needs from its Camera2 characteristics.
 */
class AndroidCamera(val camera: Camera, val basicCameraInfo: BasicCameraInfo) {
    val cameraInfo: Camera?
        get() = camera
}

/**
 * The Camera2 characteristics a capture session reads: the lens facing, the sensor's orientation
 * (degrees), the frame rate and sensitivity (ISO) ranges and the noise reduction and edge modes.
 */
class BasicCameraInfo(
    val facing: CameraFacing,
    val sensorOrientation: Int,
    val fpsRange: Range<Int>,
    val sensitivityRange: Range<Int>,
    val noiseReductionModes: IntArray?,
    val edgeModes: IntArray?
)
