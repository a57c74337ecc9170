/*
 * Wraps a WebRTC CameraX capturer for the station: it reads the phone's cameras from Camera2 into
 * a shared map, picks one, starts and stops capture, and passes frames and camera events on to a
 * listener. A CameraState machine guarded by lock drives the flow. ensureCamerasLoaded moves it
 * from NOT_INITIALIZED to OFF, startCapture from OFF to STARTING, and
 * videoObserver.onCapturerStarted then to STARTED or back to OFF; stopCapture moves STARTED to
 * STOPPING, and onCapturerStopped returns it to OFF. takeSnapshot queues a request that the next
 * frame captured in STARTED serves on a background coroutine, unless a three-second timer removes
 * it first.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.camera

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Range
import androidx.camera.core.impl.TextureHelperDisposer
import androidx.core.content.ContextCompat
import com.google.common.base.MoreObjects
import com.eldalix.android.ttmonitor.platform.platform_classes.CrashlyticsHelper
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.platform.platform_classes.extensions.toByteArray
import com.eldalix.ttm.backend.common.core.UserDefaults
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera
import com.eldalix.ttm.backend.common.tasks.stations.sender.CameraFacing
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode
import com.eldalix.ttm.backend.common.video.PhotoAsset
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.ImageExposureState
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.webrtc.CameraEventsCallback
import org.webrtc.CameraId
import org.webrtc.CameraLowLightMode
import org.webrtc.CameraVideoCapturer
import org.webrtc.CameraXCapturer
import org.webrtc.CameraXEnumerator
import org.webrtc.CapturerObserver
import org.webrtc.EglBase
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoFrame
import org.webrtc.VideoFrameExtended

class MyCameraManager(
        var listener: CameraListener?,
        private val context: Context,
        private val eglContext: EglBase.Context,
        private val lowLightEnabled: Boolean
) {
    companion object {
        /**
         * Lives in the companion, so every instance shares it; keys are Camera2 id strings, and
         * loadCameras fills it.
         */
        val availableCameras: HashMap<String, AndroidCamera> = hashMapOf()

        /**
         * Only AUTO maps to AUTO; null and every other mode give OFF, so a disabled low-light
         * setting (null) reaches the capturer as OFF.
         */
        fun toLowLightMode(mode: LowLightMode?): CameraLowLightMode {
            return if (mode == LowLightMode.AUTO) {
                CameraLowLightMode.AUTO
            } else {
                CameraLowLightMode.OFF
            }
        }

        /** The capturer's low-light mode for the station's, under the screen's name. */
        fun toCapturerLowLightMode(mode: LowLightMode?) = toLowLightMode(mode)

        /** The cameras by id, as the capture session looks them up. */
        val cameras: HashMap<String, AndroidCamera>
            get() = availableCameras

        /**
         * Reads the phone's cameras from Camera2 into [availableCameras]: for each id its facing,
         * flash, zoom relative to the first camera of its facing (focal length times the active
         * share of the sensor) and the characteristics the capture session needs.
         */
        @Synchronized
        fun loadCameras(context: Context) {
            // Once the map holds anything, later calls return at once and nothing is re-read; a
            // run that added no camera is tried again on the next call.
            if (availableCameras.isNotEmpty()) return
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Holds the focal value of the first camera seen for each facing; it is the base the
            // zoom of later cameras of that facing is measured against.
            val defaultZoom = HashMap<CameraFacing, Float>()
            for (id in manager.cameraIdList) {
                // A camera whose characteristics cannot be read is logged and skipped, and the
                // loop goes on with the remaining ids.
                val characteristics = try {
                    manager.getCameraCharacteristics(id)
                } catch (e: Exception) {
                    CrashlyticsLogger.log("Cannot get camera characteristics: $e")
                    continue
                }
                // Any facing other than front or back, including a missing one, counts as
                // EXTERNAL.
                val facing = when (characteristics.get(CameraCharacteristics.LENS_FACING)) {
                    CameraCharacteristics.LENS_FACING_FRONT -> CameraFacing.FRONT
                    CameraCharacteristics.LENS_FACING_BACK -> CameraFacing.BACK
                    else -> CameraFacing.EXTERNAL
                }
                val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) ?: floatArrayOf(1f)
                val pixelArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
                val activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
                // Averages the width and height ratios of the active array to the full pixel
                // array; for example, 4000x3000 active of 4032x3024 gives about 0.992. Missing or
                // zero-sized arrays give 1.
                val activeShare = if (pixelArray != null && activeArray != null && pixelArray.width > 0 && pixelArray.height > 0)
                    (activeArray.width().toFloat() / pixelArray.width + activeArray.height().toFloat() / pixelArray.height) / 2f else 1f
                // Mean of the lens's focal lengths, with 1 if that mean is not positive, scaled by
                // activeShare; lengths [4.0, 6.0] with share 0.992 give about 4.96.
                val focal = (focalLengths.average().toFloat().takeIf { it > 0f } ?: 1f) * activeShare
                // The first camera of a facing stores its own focal, so its zoom is 1; a later
                // back camera with focal 2.48 after 4.96 gets 0.5. The result depends on the order
                // of cameraIdList.
                val zoom = focal / defaultZoom.getOrPut(facing) { focal }
                val camera = Camera(id, "Camera $id", facing, zoom,
                    characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false, false)
                // The fps range with the highest upper bound is kept, falling back to 15–30;
                // sensitivity falls back to 100–1600, and the noise and edge mode arrays may stay
                // null.
                val fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                availableCameras[id] = AndroidCamera(camera, BasicCameraInfo(
                    facing,
                    characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0,
                    fpsRanges?.maxByOrNull { it.upper } ?: Range(15, 30),
                    characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE) ?: Range(100, 1600),
                    characteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES),
                    characteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES)
                ))
            }
        }
    }

    interface CameraListener {
        /**
         * The defaults route to the screen-named hooks, so an implementer must supply only onFrame
         * and the two exposure callbacks.
         */
        fun onCameraError(exception: Exception) = onError(exception)
        fun onCameraStopped() {}
        fun onFrame(frame: VideoFrameExtended)
        /**
         * State 1 goes to onCameraEvent first and then also to onCameraDisconnected.
         */
        fun onStateChanged(state: Int) = onCameraEvent(state).also { if (state == 1) onCameraDisconnected() }
        fun onCameraStarted() = onCameraOpened()
        fun onCameraExposureStateChanged(exposureState: ImageExposureState)
        fun onVideoExposureStateChanged(exposureState: ImageExposureState)

        /** The screen's names: an error, the camera opened, a camera event (the state codes below), the camera lost. */
        fun onError(e: Exception) {}
        fun onCameraOpened() {}
        fun onCameraEvent(cameraEvent: Int) {}
        fun onCameraDisconnected() {}
    }

    interface OnTakeSnapshotListener {
        fun onSnapshot(width: Int, data: ByteArray, height: Int)
        fun onTimeout()
    }

    /**
     * Not a data class, so the queue's remove matches the exact request object the timeout holds.
     */
    class TakeSnapshotRequest(val listener: OnTakeSnapshotListener)

    class CameraSwitchHandler(private val manager: MyCameraManager, private val callback: BoolCallback?) : CameraVideoCapturer.CameraSwitchHandler {
        override fun onCameraSwitchDone(isFront: Boolean) {
            // Reads the id from the capturer after the switch; the capturer must be non-null here.
            val cameraId = manager.capturer!!.cameraId.cameraId
            if (availableCameras.containsKey(cameraId)) {
                manager.activeCamera = availableCameras[cameraId]!!.camera
            } else {
                // we need to find suitable camera..
                availableCameras.forEach {
                    if (isFront && it.value.camera.facing == CameraFacing.FRONT) {
                        manager.activeCamera = it.value.camera
                    }
                    if (!isFront && it.value.camera.facing == CameraFacing.BACK) {
                        manager.activeCamera = it.value.camera
                    }
                }
                CrashlyticsHelper.recordException(IllegalStateException("Cannot find camera with id=${cameraId}, isFront=${isFront}"))
            }
            // Reports true on the fallback path too.
            callback?.onResult(true)
        }

        /**
         * The switch callback hears of the failure first; the message then reaches the listener as
         * an exception.
         */
        override fun onCameraSwitchError(message: String) {
            callback?.onResult(false)
            manager.cameraEventsObserver.onCameraError(message)
        }
    }

    enum class CameraState {
        NOT_INITIALIZED, OFF, STARTING, STARTED, STOPPING
    }

    /**
     * Turns capturer events into the numeric state codes: 0 opening, 1 disconnected, 2 freeze, 3
     * first frame, 4 closed, 5 exposure ready, 6 unavailable, 7 available.
     */
    private val cameraEventsObserver = object : CameraEventsCallback {
        override fun onCameraOpening(message: String) {
            listener?.onStateChanged(0)
        }

        override fun onCameraDisconnected() {
            listener?.onStateChanged(1)
        }

        // After reporting 2, it calls stopCapture and then startCapture(null); what the second
        // call does depends on the state the first one leaves behind.
        override fun onCameraFreezed(message: String) {
            listener?.onStateChanged(2)
            stopCapture()
            startCapture(null)
        }

        override fun onCameraError(message: String) {
            listener?.onCameraError(Exception(message))
        }

        override fun onCameraClosed() {
            listener?.onStateChanged(4)
        }

        override fun onCameraExposureReady() {
            listener?.onStateChanged(5)
        }

        override fun onFirstFrameAvailable() {
            listener?.onStateChanged(3)
        }

        override fun onCameraUnavailable() {
            listener?.onStateChanged(6)
        }

        override fun onCameraAvailable() {
            listener?.onStateChanged(7)
        }

        override fun onExposureStateChanged(exposureState: ImageExposureState) {
            listener?.onCameraExposureStateChanged(exposureState)
        }

        override fun onVideoExposureStateChanged(exposureState: ImageExposureState) {
            listener?.onVideoExposureStateChanged(exposureState)
        }
    }

    /**
     * Requests are added by takeSnapshot, polled by the frame callback and removed by the timeout
     * coroutine, which may run on different threads.
     */
    class SnapshotsManager {
        val pendingRequests = ConcurrentLinkedQueue<TakeSnapshotRequest>()
    }

    private val snapshotsManager = SnapshotsManager()

    /**
     * Resolves activeCamera in order: the current one, then the requested cameraId, then the first
     * entry of cameraIds. It then builds the initial config from that id and the chosen low-light
     * mode.
     */
    private fun createCapturer(): CameraXCapturer? {
        if (activeCamera == null) {
            // This only records an error; it does not stop the method.
            if (availableCameras.values.isEmpty()) {
                CrashlyticsLogger.recordException(ArrayIndexOutOfBoundsException("No available cameras found..."))
            }
            cameraId?.let {
                activeCamera = availableCameras[it]?.camera
            }
            if (activeCamera == null) {
                // cameraIds is filled by ensureCamerasLoaded; first() throws on an empty list, and
                // !! throws if the id has no entry in the map.
                activeCamera = availableCameras[cameraIds.first()]!!.camera
            }
        }

        val cameraAppObj = activeCamera!!
        val id = cameraAppObj.id
        val cameraId = CameraId.parse(id)
        // Reads the stored mode name, defaulting to "AUTO"; an unknown name is recorded and
        // becomes AUTO. With low light disabled the mode is null, which toLowLightMode turns into
        // OFF.
        val lowLightMode = if (lowLightEnabled) {
            MoreObjects.firstNonNull(
                UserDefaults.getInstance().getString("selected_low_light_mode"),
                "AUTO"
            ).let {
                try {
                    LowLightMode.valueOf(it)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    CrashlyticsLogger.recordException(e)
                    LowLightMode.AUTO
                }
            }
        } else {
            null
        }
        val config = CameraXEnumerator.InitialConfig(
            cameraId,
            cameraEventsObserver,
            toLowLightMode(lowLightMode)
        )
        // The safe cast yields null if the enumerator returns another capturer type, and
        // startCapture treats null as failure.
        return enumerator.createCapturer(config) as? CameraXCapturer
    }

    private val enumerator = CameraXEnumerator()

    private val videoObserver = object : CapturerObserver {
        override fun onCapturerStarted(success: Boolean) {
            // Runs under lock so state and startCallback change together with startCapture;
            // startCallback is answered once and then cleared.
            synchronized(lock) {
                this@MyCameraManager.state = if (success) CameraState.STARTED else CameraState.OFF
                startCallback?.onResult(success)
                startCallback = null
                if (success) {
                    listener?.onCameraStarted()
                } else {
                    listener?.onCameraError(IllegalStateException("Could not start capturing."))
                }
            }
        }

        override fun onCapturerStopped() {
            synchronized(lock) {
                this@MyCameraManager.state = CameraState.OFF
                listener?.onCameraStopped()

                // When isSwitchingLogicalCamera is set, a CaptureRestartRunnable is started on a
                // new thread after the capture stops.
                if (restartOnStop) {
                    Thread(CaptureRestartRunnable(this@MyCameraManager, 1)).start()
                }
            }
        }

        override fun onFrameCaptured(frame: VideoFrame) {
            // Frames outside STARTED are dropped: they serve no snapshot and never reach the
            // listener.
            if (state == CameraState.STARTED) {
                if (snapshotsManager.pendingRequests.isNotEmpty()) {
                    // Each pending snapshot request is served by one captured frame
                    snapshotsManager.pendingRequests.poll()?.let { request ->
                        val i420Buffer = frame.buffer.toI420()!!
                        GlobalScope.launch(Dispatchers.Default) {
                            launch {
                                try {
                                    val data = i420Buffer.toByteArray(frame.rotation)

                                    i420Buffer.release()

                                    request.listener.onSnapshot(frame.rotatedWidth, data, frame.rotatedHeight)
                                } catch (e: Exception) {
                                    CrashlyticsLogger.log("MyCameraManager - Exception when creating snapshot, request=$request, exception=$e")
                                    CrashlyticsLogger.recordException(e)
                                    i420Buffer.release()
                                    // Rethrown into the coroutine after being logged and recorded.
                                    throw e
                                }
                            }
                        }
                    }
                }

                // The cast throws ClassCastException for a frame that is not a VideoFrameExtended.
                listener?.onFrame(frame as VideoFrameExtended)
            }
        }
    }

    var capturer: CameraXCapturer? = null

    /**
     * Capture is requested at 1280x720 and 30 fps.
     */
    private val width = 1280
    private val height = 720
    private val frameRate = 30
    private var restartOnStop = false
    var state: CameraState = CameraState.NOT_INITIALIZED

    fun isFrontCamera(): Boolean =
        activeCamera?.facing == CameraFacing.FRONT
    private var activeCamera: Camera? = null
    private var isSwitching = false
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    var cameraId: String? = null
    val cameraIds: MutableList<String> = mutableListOf()
    private var startCallback: BoolCallback? = null
    /**
     * Guards state, capturer, surfaceTextureHelper and startCallback across the caller's thread
     * and the observer callbacks.
     */
    val lock = Object()

    /**
     * The listener is cleared first so it receives no further events. The capturer and the
     * surface texture helper are then disposed.
     */
    /** The camera in use, under the screen's name. */
    var currentCamera: Camera?
        get() = activeCamera
        set(value) {
            activeCamera = value
        }

    /** The camera the next start opens. */
    var requestedCameraId: String?
        get() = cameraId
        set(value) {
            cameraId = value
        }

    /** The torch of the back camera is on. */
    var isTorchOn = false

    /** Set while the capture stops to be started again with another logical camera. */
    var isSwitchingLogicalCamera: Boolean
        get() = restartOnStop
        set(value) {
            restartOnStop = value
        }

    /** Told when the restarted capture runs (or not). */
    var pendingSwitchHandler: CameraVideoCapturer.CameraSwitchHandler? = null

    /**
     * Cameras load here only with the camera permission; without it they load later through
     * ensureCamerasLoaded.
     */
    init {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            loadCameras(context)
        }
    }

    fun start(callback: BoolCallback?) = startCapture(callback)

    fun stop() = stopCapture()

    /** The cameras of the phone, in id order, for the station. */
    fun fetchCameraInfo(callback: (ArrayList<Camera>) -> Unit) {
        // Does nothing new if the map is already filled. Ids are sorted as strings, so "10" comes
        // before "2".
        loadCameras(context)
        callback(ArrayList(availableCameras.keys.sorted().map { availableCameras[it]!!.camera }))
    }

    /** A photo of the next frame (JPEG), or null when none comes in time. */
    fun takeSnapshot(callback: (PhotoAsset?) -> Unit) {
        takeSnapshot(object : OnTakeSnapshotListener {
            override fun onSnapshot(width: Int, data: ByteArray, height: Int) = callback(PhotoAsset(data, width, height))

            override fun onTimeout() = callback(null)
        })
    }

    fun release() {
        listener = null
        synchronized(lock) {
            capturer?.dispose()
            surfaceTextureHelper?.dispose()
            surfaceTextureHelper = null
        }
    }

    /**
     * Checks the state without the lock, then checks again under it, so two callers cannot both
     * load the cameras and fill cameraIds.
     */
    fun ensureCamerasLoaded(callback: SimpleCallback) {
        if (state == CameraState.NOT_INITIALIZED) {
            synchronized(lock) {
                if (state != CameraState.NOT_INITIALIZED) {
                    return
                }
                // Without the permission the state stays NOT_INITIALIZED, yet the callback below
                // still completes.
                if (ContextCompat.checkSelfPermission(
                        Core.getAppContext(),
                        "android.permission.CAMERA"
                    ) == PackageManager.PERMISSION_GRANTED
                ) {

                    loadCameras(context)

                    // Ids are appended in string order; the state guard keeps this from running
                    // twice.
                    cameraIds.addAll(availableCameras.keys.toList().sorted())

                    // A requested cameraId that exists becomes the active camera before the first
                    // capture.
                    cameraIds.forEach {
                        if (it == cameraId) {
                            activeCamera = availableCameras[it]!!.camera
                        }
                    }

                    state = CameraState.OFF
                }
            }
            callback.onComplete()
        } else {
            callback.onComplete()
        }

    }

    fun startCapture(callback: BoolCallback?) {
        synchronized(lock) {
            when (state) {
                CameraState.NOT_INITIALIZED -> {
                    // From NOT_INITIALIZED it only loads the cameras; it hands them
                    // AfterCrashNotifier built from this manager, 0 and the caller's callback.
                    ensureCamerasLoaded(AfterCrashNotifier(this, 0, callback))
                }
                CameraState.OFF -> {
                    capturer = createCapturer()
                    // STARTING stays until videoObserver.onCapturerStarted reports the outcome and
                    // answers startCallback.
                    state = CameraState.STARTING
                    startCallback = callback
                    if (capturer != null) {
                        if (surfaceTextureHelper == null) {
                            // The helper is created lazily and reused across starts until
                            // stopCapture hands it off.
                            surfaceTextureHelper = SurfaceTextureHelper.create("CM.STH.1", eglContext)
                        }

                        // Without a handler the capturer is disposed and the state rolls back to
                        // OFF, and both the listener and the callback hear of the failure.
                        if (surfaceTextureHelper?.handler == null) {
                            capturer?.dispose()
                            capturer = null
                            state = CameraState.OFF
                            listener?.onCameraError(IllegalStateException("Could not instantiate camera capturer, surfaceTextureHelper or handler is null."))
                            startCallback?.onResult(false)
                            startCallback = null
                            return
                        }

                        capturer!!.initialize(surfaceTextureHelper, context, videoObserver)
                        capturer!!.startCapture(width, height, frameRate)
                    } else {
                        state = CameraState.OFF
                        listener?.onCameraError(IllegalStateException("Could not instantiate camera capturer."))
                        startCallback?.onResult(false)
                        startCallback = null
                    }
                }
                // Busy states answer false at once; the request is not queued.
                CameraState.STARTING, CameraState.STOPPING -> {
                    callback?.onResult(false)
                }
                CameraState.STARTED -> {
                    callback?.onResult(true)
                }
            }
        }
    }

    fun stopCapture() {
        when (state) {
            CameraState.NOT_INITIALIZED -> {
                return
            }
            CameraState.STARTED -> {
                // STOPPING holds until onCapturerStopped sets OFF.
                state = CameraState.STOPPING

                // The helper goes to a TextureHelperDisposer on its own thread and the field is
                // cleared, so the next start creates a new helper.
                Thread(TextureHelperDisposer(21, surfaceTextureHelper)).start()
                surfaceTextureHelper = null
                capturer?.stopCapture()

            }
            else -> {
                // OFF, STARTING and STOPPING all just become OFF; no capturer call is made.
                state = CameraState.OFF
            }
        }
    }

    fun takeSnapshot(listener: OnTakeSnapshotListener) {
        val request = TakeSnapshotRequest(listener)
        CrashlyticsLogger.log("MyCameraManager - addNewRequest $request")
        snapshotsManager.pendingRequests.add(request)
        // Arms the three-second timeout for this request only.
        GlobalScope.launch(Dispatchers.IO) {
            launch {
                // Time out the request if no frame has served it by then
                delay(3000)
                // remove is true only while the request is still queued, so only one of the frame
                // path and the timeout takes a given request.
                if (snapshotsManager.pendingRequests.remove(request)) {
                    CrashlyticsLogger.log("MyCameraManager - snapshot onTimeout(), request=$request")
                    request.listener.onTimeout()
                }
            }
        }
    }
}
