/*
 * Reads the camera2 characteristics of each given camera id and writes one Camera record per id
 * into the shared MyCameraManager.availableCameras map, holding facing, flash support and a
 * relative zoom level. A failed lookup is logged and the camera still gets a record built from
 * fallback values. Zoom is an effective focal length divided by that of the first camera seen with
 * facing code 0 or 1 respectively, so the order of cameraIds decides which camera becomes each
 * reference.
 */
package com.eldalix.android.ttmonitor.camera

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.eldalix.android.ttmonitor.camera.MyCameraManager.Companion.availableCameras
import com.eldalix.ttm.backend.app.tasks.stations.camera.Camera
import com.eldalix.ttm.backend.app.tasks.stations.camera.CameraFacing
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger

class CameraInfoLoaderThread(private val cameraIds: ArrayList<String>,
                             private val cameraManager: CameraManager,
                             private val startedMs: Long) : Runnable {
	override fun run() {
		var defaultBackZoom = 0f
		var defaultFrontZoom = 0f
		for (cameraId in cameraIds) {
			var sensorActiveArraySize: Rect? = null
			// id, facing, flash
			var cameraCharacteristics: CameraCharacteristics? = null
			// If the lookup fails, the characteristics stay null and every value below takes its
			// fallback.
			try {
				cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
			} catch (ex: Exception) {
				CrashlyticsLogger.log("Cannot get camera characteristics: $ex")
			}
			// Without characteristics, id "1" is taken as facing 0 and every other id as facing 1.
			val facingDirection = cameraCharacteristics?.get(CameraCharacteristics.LENS_FACING)
					?: if (cameraId == "1") 0 else 1 // 0 front, 1 back

			val flashAvailable = cameraCharacteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
					?: false

			// zoom level
			val focalLength = cameraCharacteristics?.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
					?: floatArrayOf(0f)
			val sensorSize = cameraCharacteristics?.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
			if (cameraCharacteristics != null) {
				sensorActiveArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
			}
			// Average of the width and height ratios of active array to full pixel array, e.g.
			// active 3600x2700 inside 4000x3000 gives (0.9 + 0.9) / 2 = 0.9; it stays 1 when
			// either size is missing.
			val sensorPixelRatio = if (sensorSize != null && sensorActiveArraySize != null) (sensorActiveArraySize.width().toFloat() / sensorSize.width + sensorActiveArraySize.height().toFloat() / sensorSize.height) / 2.0f else 1f
			val cameraFacing: CameraFacing = when (facingDirection) {
				0 -> CameraFacing.FRONT
				1 -> CameraFacing.BACK
				else -> CameraFacing.EXTERNAL
			}

			// Mean of all reported focal lengths, e.g. [4.0, 6.0] gives 5.0.
			var avgFocalLength = (focalLength.fold(0.0) { acc: Double, f: Float -> acc + f }
					/ focalLength.size).toFloat()
			if (defaultBackZoom == 0f && facingDirection == 0) {
				defaultBackZoom = avgFocalLength * sensorPixelRatio
			}
			if (defaultFrontZoom == 0f && facingDirection == 1) {
				defaultFrontZoom = avgFocalLength * sensorPixelRatio
			}
			avgFocalLength *= sensorPixelRatio
			// Facing 1 is measured against the first facing-1 camera and every other facing
			// against the first facing-0 camera, so a reference camera gets 1.0 and a later one
			// with effective length 9.0 against 4.5 gets 2.0.
			val nextZoom = if (facingDirection == 1) avgFocalLength / defaultFrontZoom else avgFocalLength / defaultBackZoom
			// A repeated id overwrites its earlier entry.
			availableCameras[cameraId] = Camera(cameraId, "Camera $cameraId", cameraFacing, nextZoom, flashAvailable, false)
		}

		val delta = System.currentTimeMillis() - startedMs
	}
}
