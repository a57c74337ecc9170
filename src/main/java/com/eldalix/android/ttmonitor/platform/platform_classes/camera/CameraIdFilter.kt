package com.eldalix.android.ttmonitor.platform.platform_classes.camera

import android.annotation.SuppressLint
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraFilter
import androidx.camera.core.CameraInfo

/**
 * Selects the CameraX camera with the given Camera2 id.
 */
@SuppressLint("UnsafeOptInUsageError")
class CameraIdFilter(private val cameraId: String) : CameraFilter {
    override fun filter(cameraInfos: List<CameraInfo>): List<CameraInfo> =
        cameraInfos.filter { Camera2CameraInfo.from(it).cameraId == cameraId }
}
