/*
 * Parses camera id strings: one containing a dot becomes a multi-camera id with logical and
 * physical parts, and any other becomes a single id.
 */
package org.webrtc

sealed interface CameraId {
    val cameraId: String

    fun isMatchingLogicalCamera(cameraId: String) = isMatchingLogicalCamera(parse(cameraId))

    /**
     * True only when both are multi-camera ids with equal logical parts, so "0.2" matches "0.3"
     * and single ids never match.
     */
    fun isMatchingLogicalCamera(other: CameraId): Boolean =
        other is MultiCameraId && this is MultiCameraId && other.logicalCameraId == this.logicalCameraId

    companion object {
        fun parse(cameraId: String) = if (cameraId.contains(".")) {
            MultiCameraId(cameraId = cameraId)
        } else {
            SingleCameraId(cameraId = cameraId)
        }
    }

    data class MultiCameraId(override val cameraId: String) : CameraId {
        private val ids = cameraId.split(".")
        val logicalCameraId get() = ids[0]
        val physicalCameraId get() = ids[1]
    }

    data class SingleCameraId(override val cameraId: String) : CameraId
}
