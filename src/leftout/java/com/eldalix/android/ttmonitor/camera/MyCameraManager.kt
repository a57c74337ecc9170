/*
 * Wraps a webrtc FlashlightCamera2Capturer in a state machine guarded by lock and forwards frames
 * and camera events to one CameraListener. The cameras come from the shared availableCameras map,
 * which CameraInfoLoaderThread fills. The first startCapture copies that map's ids once camera
 * permission is granted; each later start from OFF builds a new capturer and SurfaceTextureHelper.
 * The capture result arrives asynchronously in videoObserver, which moves the state to STARTED or
 * OFF and fires the stored start callback. stopCapture disposes the helper and leaves OFF to be
 * set by onCapturerStopped.
 */
package com.eldalix.android.ttmonitor.camera

import android.content.Context
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.manager.PermissionManager
import com.eldalix.ttm.backend.app.tasks.stations.camera.Camera
import com.eldalix.ttm.backend.app.tasks.stations.camera.CameraFacing
import com.eldalix.ttm.backend.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.CapturerObserver
import org.webrtc.EglBase
import org.webrtc.FlashlightCamera2Capturer
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoFrame

class MyCameraManager(private var listener: CameraListener?,
                      val context: Context,
                      private val eglContext: EglBase.Context) {
	enum class CameraState {
		NOT_INITIALIZED, OFF, STARTING, STARTED, STOPPING
	}

	interface CameraListener {
		fun onStarted()
		fun onFrame(frame: VideoFrame)
		fun onStopped()
		fun onError(exception: Exception)
		fun onCameraEvent(event: Int)
	}

	companion object {
		@JvmField
		val availableCameras = HashMap<String, Camera>()

		@JvmStatic
		fun cameraCount(): Int {
			return availableCameras.size
		}

		@JvmStatic
		fun isCameraAvailable(): Boolean {
			// Both camera permission and at least one loaded camera are needed.
			return PermissionManager.hasCameraPermission(MyApp.getAppContext()) && cameraCount() > 0
		}
	}

	internal var capturer: FlashlightCamera2Capturer? = null
	private var surfaceTextureHelper: SurfaceTextureHelper? = null
	/**
	 * Kept so the asynchronous onCapturerStarted can answer the caller of startCapture.
	 */
	internal var startCallback: BoolCallback? = null
	private var preferredCameraId: String? = null

	/**
	 * Filled once from the map's keys when state leaves NOT_INITIALIZED.
	 */
	private val cameraIds = mutableListOf<String>()

	/**
	 * Capture size and frame rate passed to every capturer start.
	 */
	private var captureWidth = 1280
	private var captureHeight = 720
	private var captureFps = 30

	internal var activeCamera: Camera? = null
	private var state = CameraState.NOT_INITIALIZED
	private val lock = Object()


	private fun createCapturer(): FlashlightCamera2Capturer {
		if (activeCamera == null) {
			if (availableCameras.values.isEmpty()) {
				CrashlyticsLogger.logException(ArrayIndexOutOfBoundsException("No available cameras found..."))
			}
			val preferred = preferredCameraId
			// With no preferred id, the first id copied in prepareAvailableCameras is used.
			activeCamera = if (preferred != null) availableCameras[preferred] else availableCameras[cameraIds.first()]
		}

		val cameraId = activeCamera!!.cameraId

		// The cast holds because CameraEnumerator always builds a FlashlightCamera2Capturer.
		val capturer = CameraEnumerator.createCapturer(cameraId, cameraEventsObserver) as FlashlightCamera2Capturer

		activeCamera?.let { cam ->
			"Camera { cameraId = " + cam.cameraId + ", name = " + cam.name + ", facing = " + cam.facing + ", zoomLevel = " + cam.zoomLevel + ", flashlightAvailable = " + cam.flashlightAvailable + ", flashlightAdjustable = " + cam.flashlightAdjustable + " }"
		}

		return capturer
	}

	/**
	 * The listener is cleared first so no later callback reaches it; once cameras were prepared, the
	 * capturer and the surface texture helper are disposed.
	 */
	fun release() {
		listener = null
		synchronized(lock) {
			if (state == CameraState.NOT_INITIALIZED) {
				return
			}
		}

		capturer?.dispose()
		surfaceTextureHelper?.dispose()
		surfaceTextureHelper = null
	}

	val isFrontCamera: Boolean
		get() {
			return activeCamera?.facing == CameraFacing.FRONT
		}

	private fun prepareAvailableCameras(callback: SimpleCallback) {
		// This first check runs without the lock and answers at once when setup is already done.
		if (state != CameraState.NOT_INITIALIZED) {
			callback.onDone()
			return
		}
		// Called from startCapture while that thread already holds lock; synchronized is
		// reentrant, so this does not block.
		synchronized(lock) {
			if (state != CameraState.NOT_INITIALIZED) {
				return
			}
			val cameraPermissionGranted = PermissionManager.hasCameraPermission(context)
			// Without permission the state stays NOT_INITIALIZED, which makes the startCapture
			// callback answer false.
			if (cameraPermissionGranted) {
				cameraIds.addAll(availableCameras.keys.toList())
				for (key in cameraIds) {
					if (key == preferredCameraId) {
						activeCamera = availableCameras[key]
					}
				}

				state = CameraState.OFF
			}
		}
		callback.onDone()
	}

	/**
	 * Trace: NOT_INITIALIZED prepares cameras and, once OFF, calls itself again to take the OFF
	 * branch; OFF creates the capturer and starts it.
	 */
	fun startCapture(cb: BoolCallback? = null) {
		synchronized(lock) {
			when (state) {
				CameraState.NOT_INITIALIZED -> {
					prepareAvailableCameras(SimpleCallback {
						if (state == CameraState.NOT_INITIALIZED) {
							cb?.onResult(false)
						} else {
							startCapture(cb)
						}
					})
				}
				CameraState.OFF -> {
					capturer = createCapturer()
					// Set once the capturer exists so repeated calls fall into the ignore branch.
					state = CameraState.STARTING
					startCallback = cb

					surfaceTextureHelper = SurfaceTextureHelper.create(
							"CM.STH.1", eglContext)

					// On failure the state goes back to OFF so a later call can try again.
					if (surfaceTextureHelper == null || surfaceTextureHelper!!.handler == null) {
						state = CameraState.OFF
						listener?.onError(IllegalStateException("Could not instantiate camera capturer, surfaceTextureHelper or handler is null."))
						cb?.onResult(false)
						return
					}
					// Must be initialized with the helper and observer before startCapture; the
					// outcome comes later in onCapturerStarted.
					capturer!!.initialize(surfaceTextureHelper, context, videoObserver)
					capturer!!.startCapture(captureWidth, captureHeight, captureFps)
					return
				}
				else -> {
					return
				}
			}
		}
	}

	/**
	 * Any state but STARTED or STARTING drops straight to OFF; from those, OFF comes only once
	 * the capturer reports back.
	 */
	fun stopCapture() {
		// Unlike startCapture, these state checks and writes run without the lock.
		if (state == CameraState.NOT_INITIALIZED) {
			return
		}
		if (state != CameraState.STARTED && state != CameraState.STARTING) {
			"Cannot stop, stopCamera called in bad state: " + state
			state = CameraState.OFF
			return
		}

		// Stays STOPPING until the capturer calls onCapturerStopped.
		state = CameraState.STOPPING
		capturer?.stopCapture()
		surfaceTextureHelper?.dispose()
		surfaceTextureHelper = null
	}

	private val videoObserver = object : CapturerObserver {
		override fun onCapturerStarted(success: Boolean) {
			synchronized(lock) {
				// Ends STARTING either way, so a failed start can be retried from OFF.
				state = if (success) CameraState.STARTED else CameraState.OFF
				startCallback?.onResult(success)
				if (success) {
					listener?.onStarted()
				} else {
					listener?.onError(IllegalStateException("Could not start capturing."))
				}
			}
		}

		override fun onCapturerStopped() {
			synchronized(lock) {
				state = CameraState.OFF
				listener?.onStopped()
			}
		}

		override fun onFrameCaptured(frame: VideoFrame) {
			// Frames arriving during any other state, such as STOPPING, are dropped.
			if (state == CameraState.STARTED) {
				listener?.onFrame(frame)
			}
		}
	}

	// Event codes: 0 opening, 1 disconnected, 2 frozen, 3 first frame, 4 closed
	internal val cameraEventsObserver = object : CameraVideoCapturer.CameraEventsHandler {
		override fun onCameraError(s: String) {
			listener?.onError(Exception(s))
		}

		override fun onCameraDisconnected() {
			listener?.onCameraEvent(1)
		}

		// Passes no callback to startCapture, so only the listener learns the outcome.
		override fun onCameraFreezed(s: String) {
			listener?.onCameraEvent(2)
			stopCapture()
			startCapture()
		}

		override fun onCameraOpening(s: String) {
			listener?.onCameraEvent(0)
		}

		override fun onFirstFrameAvailable() {
			listener?.onCameraEvent(3)
		}

		override fun onCameraClosed() {
			listener?.onCameraEvent(4)
		}
	}

	/**
	 * Enumerator that creates flashlight-capable capturers.
	 */
	 object CameraEnumerator : Camera2Enumerator(MyApp.getAppContext()) {
		/**
		 * Every capturer built here uses the application context, not the manager's context.
		 */
		override fun createCapturer(deviceName: String?, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer {
			return FlashlightCamera2Capturer(MyApp.getAppContext(), deviceName, eventsHandler)
		}
	}
}
