// CameraSession is package-private in WebRTC: this class shares its package.
@file:Suppress("EXPOSED_SUPER_INTERFACE", "EXPOSED_PARAMETER_TYPE")

package org.webrtc

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.util.Size
import android.view.Surface
import androidx.camera.camera2.impl.Camera2ImplConfig
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.camera2.interop.ExperimentalCamera2Interop
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ExtendableBuilder
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.ZoomState
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ImageOutputConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import com.eldalix.android.ttmonitor.platform.platform_classes.camera.AndroidCamera
import com.eldalix.android.ttmonitor.platform.platform_classes.camera.BasicCameraInfo
import com.eldalix.android.ttmonitor.platform.platform_classes.camera.CameraIdFilter
import com.eldalix.android.ttmonitor.platform.platform_classes.camera.MyCameraManager
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.tasks.stations.sender.CameraFacing
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.ImageExposureState
import java.util.concurrent.TimeUnit

/**
 * Drives one camera through CameraX for WebRTC: it binds a preview use case whose output goes into
 * the SurfaceTextureHelper's texture, rotates each incoming frame, passes it through an
 * AutomaticLowLightProcessor and hands the result to CameraXEvents. Construction runs setUpCamera,
 * which waits for the ProcessCameraProvider, binds the camera, then starts the low-light processor
 * and frame listening. CameraX state changes, exposure convergence and display rotation update
 * shared fields (cameraAvailable, exposureAcquired, frameOrientation) that the frame path reads.
 * Almost every callback to WebRTC is posted through webrtcHandler, and stop sets isStopping first
 * so frame and setup callbacks stop forwarding work.
 */
@SuppressLint("RestrictedApi", "UnsafeOptInUsageError")
class CameraXSession private constructor(
    private val startCallback: CameraSession.CreateSessionCallback,
    private val eventsCallback: CameraXEvents,
    private val context: Context,
    private val surfaceTextureHelper: SurfaceTextureHelper,
    private val cameraId: CameraId,
    private val width: Int,
    private val height: Int,
    private val framerate: Int
) : CameraSession {

    companion object {

        private const val TAG = "CameraXSession"
        private const val DEBUG_FAKE_FLASHLIGHT_FILTER = false

        /**
         * The only way to build a session; the constructor's init block immediately starts
         * asynchronous camera setup, so the callbacks must be ready to receive events as soon as
         * this returns.
         */
        internal fun create(
            startCallback: CameraSession.CreateSessionCallback,
            eventsCallback: CameraXEvents,
            context: Context,
            surfaceTextureHelper: SurfaceTextureHelper,
            cameraId: CameraId,
            width: Int,
            height: Int,
            framerate: Int
        ): CameraXSession {
            return CameraXSession(
                startCallback, eventsCallback, context, surfaceTextureHelper, cameraId, width, height, framerate
            )
        }

        /**
         * When a capture result carries no auto-exposure state, exposure counts as ready once this
         * many milliseconds of sensor time have passed since the first completed capture.
         */
        private const val LEGACY_EXPOSURE_TIMEOUT_MILLIS = 750L
    }

    /**
     * Set by the provider future's listener in setUpCamera; stays null until then, so every use
     * goes through a null-safe call.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    /**
     * Wraps the helper's SurfaceTexture; CameraX renders the preview into it and releases it
     * through the callback in previewSurfaceProvider.
     */
    private var previewSurface = Surface(surfaceTextureHelper.surfaceTexture)
    private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Starts true so that the first PENDING_OPEN state reports onCameraUnavailable exactly once;
     * later non-pending states flip it back and report onCameraAvailable.
     */
    private var cameraAvailable = true
    private val automaticLowLightProcessor = AutomaticLowLightProcessor(Core.appContext)
    /**
     * Set only while long exposure is being turned off; it makes the CLOSING state call
     * resetCameraSession instead of reporting a disconnect and suppresses the CLOSED report.
     */
    private var waitTillClosingState = false
    /**
     * Rotation in degrees stamped on every outgoing frame; recomputed at bind time and whenever
     * the display changes.
     */
    private var frameOrientation = 0
    private lateinit var basicCameraInfo: BasicCameraInfo
    private var isStopping = false
    /**
     * Becomes true at most once per session, via setExposureAcquired; after that the capture
     * callback returns early on every result.
     */
    private var exposureAcquired = false

    /**
     * The no-argument Handler binds to the looper of the thread that builds the session, so every
     * callback posted through it runs on that thread.
     */
    private val webrtcHandler = Handler()

    private fun bindCameraUseCases() {
        // A multi-camera id selects its logical camera here; the physical id is applied separately
        // through the Camera2 options below.
        val cameraIdString = when (val cameraId = cameraId) {
            is CameraId.SingleCameraId -> cameraId.cameraId
            is CameraId.MultiCameraId -> cameraId.logicalCameraId
        }
        val cameraSelector = CameraSelector.Builder().addCameraFilter(CameraIdFilter(cameraIdString)).build()
        try {
            val previewBuilder = Preview.Builder()
            // Must be assigned before setupCamera2Extender and calculateFrameOrientation, both of
            // which read it; a missing or differently typed entry throws and lands in the catch
            // below.
            basicCameraInfo = (MyCameraManager.cameras[cameraId.cameraId] as AndroidCamera).basicCameraInfo
            // The target resolution is given in display-relative terms, so width and height are
            // swapped according to getRotatedSize.
            val rotatedSize = getRotatedSize(width, height, getDisplayOrientation())
            previewBuilder.mutableConfig.insertOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION, rotatedSize)
            when (cameraId) {
                is CameraId.MultiCameraId -> setupCamera2Extender(
                    previewBuilder,
                    cameraId.physicalCameraId
                )
                else -> setupCamera2Extender(previewBuilder)
            }
            val preview: Preview = previewBuilder.build()

            frameOrientation = calculateFrameOrientation(getDisplayOrientation())

            // Anything bound earlier through this provider is released first, so rebinding never
            // stacks use cases.
            cameraProvider?.unbindAll()

            camera = cameraProvider?.bindToLifecycle(ProcessLifecycleOwner.get(), cameraSelector, preview)
            preview.setSurfaceProvider(previewSurfaceProvider)
            // The surface provider is attached after binding; metering and state observation need
            // the bound Camera, so they are skipped when binding yielded null.
            camera?.let { setupAutoFocusAndAutoExposure(it) }

            camera?.let { observeCameraState(it) }
            camera?.let { it.cameraControl?.let { baseControl ->
                val cameraControl = Camera2CameraControl.from(baseControl)
                // Drops any capture request options left in Camera2 interop control, so a fresh
                // binding starts from CameraX defaults rather than, for example, earlier
                // long-exposure settings.
                cameraControl.clearCaptureRequestOptions()
            } }
        } catch (illegalStateException: Exception) {
            // Any exception during binding stops the session and reports an ERROR failure to the
            // start callback on the WebRTC thread.
            stop()
            webrtcHandler.post {
                startCallback.onFailure(CameraSession.FailureType.ERROR, illegalStateException.message.toString())
            }
        }
    }

    /**
     * Combines sensor orientation with display rotation; for non-front cameras the display angle
     * is negated as 360 minus it. Example: back sensor 90, display 90 gives (90 + 270) % 360 = 0;
     * front sensor 270, display 90 gives (270 + 90) % 360 = 0.
     */
    private fun calculateFrameOrientation(displayOrientation: Int): Int {
        val cameraInfo = basicCameraInfo
        var freezeDisplayOrientation = displayOrientation
        if (cameraInfo.facing != CameraFacing.FRONT) {
            freezeDisplayOrientation = 360 - displayOrientation
        }

        return (cameraInfo.sensorOrientation + freezeDisplayOrientation) % 360
    }

    private fun getDisplayOrientation(): Int {
        return CameraSession.getDeviceOrientation(context)
    }

    private fun getRotatedSize(width: Int, height: Int, displayOrientation: Int): Size {
        // Values 90 and 270 keep width and height as given; every other value swaps them. For
        // example, 1280x720 with 0 gives Size(720, 1280).
        val rotatedSize = when (displayOrientation) {
            90, 270 -> Size(width, height)
            else -> Size(height, width)
        }
        return rotatedSize
    }

    private fun observeCameraState(camera: Camera) {
        // Observers are tied to the process lifecycle, so they stay registered until stop removes
        // them explicitly.
        camera.cameraInfo.cameraState.observe(ProcessLifecycleOwner.get()) { cameraState: CameraState ->
            if (!cameraAvailable && cameraState.type != CameraState.Type.PENDING_OPEN) {
                cameraAvailable = true
                webrtcHandler.post { eventsCallback.onCameraAvailable() }
            }
            when (cameraState.type) {
                CameraState.Type.PENDING_OPEN -> if (cameraAvailable) {
                    cameraAvailable = false
                    webrtcHandler.post { eventsCallback.onCameraUnavailable() }
                }
                CameraState.Type.OPENING -> webrtcHandler.post { eventsCallback.onCameraOpening() }
                // Reported on every transition into OPEN, so a reopened camera signals onDone
                // again.
                CameraState.Type.OPEN -> webrtcHandler.post { startCallback.onDone(this@CameraXSession) }
                CameraState.Type.CLOSING -> if (waitTillClosingState) {
                    // Called directly rather than posted, and returning here also skips the error
                    // report below for this state.
                    eventsCallback.resetCameraSession()
                    return@observe
                } else {
                    webrtcHandler.post { eventsCallback.onCameraDisconnected(this@CameraXSession) }
                }
                CameraState.Type.CLOSED -> {
                    if (waitTillClosingState) {
                        return@observe
                    }
                    webrtcHandler.post { eventsCallback.onCameraClosed(this@CameraXSession) }
                }
            }
            // A state can carry an error alongside its type; it is reported in addition to the
            // type-specific event, with the cause's message as text.
            val cameraStateError = cameraState.error
            if (cameraStateError != null) {
                webrtcHandler.post {
                    eventsCallback.onCameraError(
                        this@CameraXSession,
                        cameraStateError.cause?.message.toString()
                    )
                }
            }
        }
    }

    private fun observeZoomState(
        camera: Camera, observer: Observer<ZoomState>
    ) {
        camera.cameraInfo.zoomState.observe(ProcessLifecycleOwner.get(), observer)
    }

    private fun processVideoFrameFromCamera(frame: VideoFrame) {
        val isFrontCamera = basicCameraInfo.facing == CameraFacing.FRONT
        // The facing flag and the negated sensor orientation are folded into the texture
        // transform, while the display-dependent rotation travels separately as the frame's
        // rotation field.
        val rotatedBuffer = CameraSession.createTextureBufferWithModifiedTransformMatrix(
            frame.buffer as TextureBufferImpl,
            isFrontCamera,
            -basicCameraInfo.sensorOrientation
        )

        val rotatedFrame = VideoFrame(rotatedBuffer, frameOrientation, frame.timestampNs)

        // Processing is asynchronous on the texture helper's handler; the result arrives in
        // onFrameProcessed together with the low-light decision.
        automaticLowLightProcessor.processFrame(rotatedFrame, surfaceTextureHelper.handler, object : AutomaticLowLightProcessor.ProcessorCallback {
            override fun onFrameProcessed(videoFrame: VideoFrame, isLowLight: Boolean) {
                val isFrontCamera = basicCameraInfo.facing == CameraFacing.FRONT
                val frameExtended = VideoFrameExtended(videoFrame.getBuffer(), videoFrame.getRotation(), videoFrame.getTimestampNs(), isLowLight, isFrontCamera)
                // A frame finishing after stop has begun is dropped instead of being delivered to
                // a session that is shutting down.
                if (isStopping) {
                    return
                }
                eventsCallback.onFrameCaptured(this@CameraXSession, frameExtended)
            }

        })
    }

    private fun registerDisplayListener() {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // A null handler means display events arrive on the calling thread's looper.
        displayManager.registerDisplayListener(displayListener, null)
    }

    private fun removeCameraStateObserver(camera: Camera) {
        camera.cameraInfo.cameraState.removeObservers(ProcessLifecycleOwner.get())
    }

    private fun removeZoomStateObserver(camera: Camera) {
        camera.cameraInfo.zoomState.removeObservers(ProcessLifecycleOwner.get())
    }

    /**
     * Raises the flag first so later capture results bail out, notifies WebRTC on its thread, then
     * lets the low-light processor proceed.
     */
    private fun setExposureAcquired() {
        exposureAcquired = true
        webrtcHandler.post {
            eventsCallback.onCameraExposureReady()
        }
        automaticLowLightProcessor.afterExposureAcquired()
    }

    private val previewSurfaceProvider = object : Preview.SurfaceProvider {
        override fun onSurfaceRequested(request: SurfaceRequest) {
            request.provideSurface(
                previewSurface,
                ContextCompat.getMainExecutor(context)
            ) { result: SurfaceRequest.Result -> result.surface.release() }
        }
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayChanged(displayId: Int) {
            // A display event can arrive before binding has loaded the camera info; recomputing
            // then would throw, so it is skipped.
            if (this@CameraXSession::basicCameraInfo.isInitialized) {
                frameOrientation = calculateFrameOrientation(getDisplayOrientation())
            }
        }

        override fun onDisplayRemoved(displayId: Int) {}
    }

    private fun setUpCamera() {
        // Registered before the provider is ready, so rotation changes are tracked from the start;
        // stop unregisters it.
        registerDisplayListener()
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener(
            {
                cameraProvider = cameraProviderFuture.get()
                bindCameraUseCases()
                // bindCameraUseCases calls stop on failure, which sets isStopping, so a failed
                // bind skips processor setup and frame listening.
                if (isStopping) return@addListener
                automaticLowLightProcessor.init(object : AutomaticLowLightProcessor.LowLightProcessorCallback {
                    override fun onCameraExposureStateChanged(state: ImageExposureState)
                    {
                        eventsCallback.onCameraExposureStateChanged(state)
                    }

                    override fun onVideoExposureStateChanged(state: ImageExposureState)
                    {
                        eventsCallback.onVideoExposureStateChanged(state)
                    }

                    override fun turnOffLongExposure(afterDone: Runnable) {
                        // Both blocks run in this order on the main thread: the first swaps
                        // capture options back to auto exposure and runs afterDone when that
                        // completes, the second marks the session to reset on CLOSING and unbinds
                        // the camera.
                        ContextCompat.getMainExecutor(context).execute { turnOffLongExposureInternal { afterDone.run() } }
                        ContextCompat.getMainExecutor(context).execute {
                            waitTillClosingState = true
                            cameraProvider?.unbindAll()
                        }
                    }

                    override fun turnOnLongExposure(afterDone: Runnable) {
                        turnOnLongExposureInternal(afterDone)
                    }
                })

                try {
                    // Frames are only accepted after the low-light processor has been initialised
                    // above.
                    surfaceTextureHelper.setTextureSize(width, height)
                    surfaceTextureHelper.startListening { frame ->
                        if (isStopping) {
                            return@startListening
                        }
                        processVideoFrameFromCamera(frame)
                    }
                } catch (exception: Exception) {
                    // A failure to start listening stops the whole session, with no start failure
                    // reported from here.
                    stop()
                }
            },
            ContextCompat.getMainExecutor(context)
        )
    }

    private fun setupAutoFocusAndAutoExposure(camera: Camera) {
        // A 1x1 factory means points are given in normalized coordinates from 0 to 1.
        val factory: MeteringPointFactory = SurfaceOrientedMeteringPointFactory(1f, 1f)
        val autofocusAction: FocusMeteringAction
        try {
            // The centre point uses the builder's default flags for focus, exposure and white
            // balance; the eight added points weight exposure only, forming a 3x3 grid with the
            // centre.
            val builder = FocusMeteringAction
                    .Builder(factory.createPoint(0.5f, 0.5f))
                    .addPoint(factory.createPoint(0.25f, 0.25f), FocusMeteringAction.FLAG_AE)
                    .addPoint(factory.createPoint(0.5f, 0.25f), FocusMeteringAction.FLAG_AE)
                    .addPoint(factory.createPoint(0.75f, 0.25f), FocusMeteringAction.FLAG_AE)
                    .addPoint(factory.createPoint(0.25f, 0.5f), FocusMeteringAction.FLAG_AE)
                    .addPoint(factory.createPoint(0.75f, 0.5f), FocusMeteringAction.FLAG_AE)
                    .addPoint(factory.createPoint(0.25f, 0.75f), FocusMeteringAction.FLAG_AE)
                    .addPoint(factory.createPoint(0.5f, 0.75f), FocusMeteringAction.FLAG_AE)
                    .addPoint(factory.createPoint(0.75f, 0.75f), FocusMeteringAction.FLAG_AE)
            autofocusAction = builder.build()
            camera.cameraControl.startFocusAndMetering(autofocusAction)
        } catch (e: CameraInfoUnavailableException) {
            // Ignore
        }
    }

    @SuppressLint("RestrictedApi")
    @ExperimentalCamera2Interop
    private fun setupCamera2Extender(extender: ExtendableBuilder<*>, physicalCameraId: String? = null) {
        // Forces the auto-exposure frame-rate range to the camera's reported range, overriding any
        // value CameraX would choose.
        extender.mutableConfig.insertOption(
            Camera2ImplConfig.createCaptureRequestOption(
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE
            ), Config.OptionPriority.ALWAYS_OVERRIDE, Range(
                basicCameraInfo.fpsRange.lower,
                basicCameraInfo.fpsRange.upper
            )
        )
        if (physicalCameraId != null) {
            extender.mutableConfig.insertOption(Camera2ImplConfig.SESSION_PHYSICAL_CAMERA_ID_OPTION, physicalCameraId)
        }
        // Captured by the callback below and shared across its invocations; zero means no capture
        // has been seen yet.
        var firstFrameTimestamp: Long = 0
        extender.mutableConfig.insertOption(Camera2ImplConfig.SESSION_CAPTURE_CALLBACK_OPTION,
                object : CameraCaptureSession.CaptureCallback() {
                    override fun onCaptureCompleted(
                        session: CameraCaptureSession,
                        request: CaptureRequest,
                        result: TotalCaptureResult,
                    ) {
                        if (exposureAcquired) {
                            return
                        }
                        // The first completed capture only records its timestamp; readiness is
                        // judged from the second capture onward.
                        val timestamp = result[CaptureResult.SENSOR_TIMESTAMP] ?: 0L
                        if (firstFrameTimestamp == 0L) {
                            firstFrameTimestamp = timestamp
                            return
                        }
                        if (result[CaptureResult.CONTROL_AE_STATE] != null) {
                            val val_ae_state = result[CaptureResult.CONTROL_AE_STATE]
                            // Converged or flash-required both count as settled exposure;
                            // searching or locked states keep waiting.
                            if (val_ae_state != null && val_ae_state == CaptureResult.CONTROL_AE_STATE_CONVERGED || val_ae_state != null && val_ae_state == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                                setExposureAcquired()
                            }
                        } else {
                            // Sensor timestamps are in nanoseconds
                            val deltaTimestamp = timestamp - firstFrameTimestamp
                            // Example: a first timestamp of 1,000,000,000 ns and a current one of
                            // 1,800,000,000 ns give 800 ms, which passes the 750 ms limit.
                            if (TimeUnit.NANOSECONDS.toMillis(deltaTimestamp) > LEGACY_EXPOSURE_TIMEOUT_MILLIS) {
                                setExposureAcquired()
                            }
                        }
                    }
                })
    }

    // WebRTC Callback API.
    override fun stop() {
        // Set before anything else so frame callbacks and the setup listener stop at their next
        // check.
        isStopping = true
        unregisterDisplayListener()
        automaticLowLightProcessor.release()
        surfaceTextureHelper.stopListening()
        // Observer removal and unbinding are posted to the main thread, where CameraX and LiveData
        // expect them; everything above runs on the caller's thread.
        ContextCompat.getMainExecutor(context).execute {
            camera?.let {
                removeCameraStateObserver(
                        it
                )
            }
            camera?.let {
                removeZoomStateObserver(
                        it
                )
            }
            cameraProvider?.unbindAll()
        }
    }

    private fun testSettingsViaFakeFlashLight(isAllowed: Boolean) {
        val camera = this.camera ?: return
        val cameraControl = camera.cameraControl ?: return
        val noiseReductionBuilder = CaptureRequestOptions.Builder()
        // Chooses high-quality noise reduction when allowed and turns it off otherwise.
        if (isAllowed) {
            noiseReductionBuilder.setCaptureRequestOption(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)
        } else {
            noiseReductionBuilder.setCaptureRequestOption(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_OFF)
        }
        val camera2CameraControl = Camera2CameraControl.from(cameraControl)
        // addCaptureRequestOptions merges with options already set instead of replacing them.
        camera2CameraControl.addCaptureRequestOptions(noiseReductionBuilder.build())
            .addListener({ }, ContextCompat.getMainExecutor(context))
    }

    private fun turnOffLongExposureInternal(afterDone: Runnable) {
        val camera = this.camera ?: return
        val cameraControl = camera.cameraControl ?: return
        val builder = CaptureRequestOptions.Builder()
        builder.setCaptureRequestOption(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
        val camera2CameraControl = Camera2CameraControl.from(cameraControl)
        // setCaptureRequestOptions replaces every earlier interop option, so the manual exposure,
        // sensitivity, noise and edge settings from long exposure are dropped and only auto
        // exposure remains.
        camera2CameraControl.setCaptureRequestOptions(builder.build())
            .addListener({ afterDone.run() }, ContextCompat.getMainExecutor(context))
    }

    private fun turnOnLongExposureInternal(afterDone: Runnable) {
        camera ?: return
        val minHighIso = 1600
        val maxHighIso = 8000
        val maxHighSensitivity = basicCameraInfo.sensitivityRange.upper
        // Three quarters of the top sensitivity, clamped to 1600 to 8000. Example: an upper bound
        // of 3200 gives 2400; 12800 gives 9600, clamped to 8000; 1000 gives 750, raised to 1600.
        val highIso = (maxHighSensitivity / 4 * 3).coerceIn(minHighIso, maxHighIso)

        val builder = CaptureRequestOptions.Builder()
        // With auto exposure off, the exposure time and sensitivity below are used as given; the
        // exposure time is half a second, 500,000,000 ns.
        builder.setCaptureRequestOption(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF)
        builder.setCaptureRequestOption(CaptureRequest.SENSOR_EXPOSURE_TIME, TimeUnit.SECONDS.toNanos(1) / 2)
        builder.setCaptureRequestOption(CaptureRequest.SENSOR_SENSITIVITY, highIso)
        // High-quality noise reduction is preferred, fast is the fallback, and nothing is set when
        // neither is listed or the list is null; edge modes follow the same rule.
        basicCameraInfo.noiseReductionModes?.let { noiseReductions ->
            if (noiseReductions.contains(CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)) {
                builder.setCaptureRequestOption(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)
            } else if (noiseReductions.contains(CaptureRequest.NOISE_REDUCTION_MODE_FAST)) {
                builder.setCaptureRequestOption(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_FAST)
            }
        }
        basicCameraInfo.edgeModes?.let { edgeModes ->
            if (edgeModes.contains(CaptureRequest.EDGE_MODE_HIGH_QUALITY)) {
                builder.setCaptureRequestOption(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY)
            } else if (edgeModes.contains(CaptureRequest.EDGE_MODE_FAST)) {
                builder.setCaptureRequestOption(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_FAST)
            }
        }

        val camera2CameraControl = Camera2CameraControl.from(camera!!.cameraControl)
        val disableAeFuture = camera2CameraControl.setCaptureRequestOptions(builder.build())
        // afterDone runs on the main thread once the camera has accepted the new options.
        disableAeFuture.addListener({ afterDone.run() }, ContextCompat.getMainExecutor(context))
    }

    private fun unregisterDisplayListener() {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayManager.unregisterDisplayListener(displayListener)
    }

    internal fun isExposureAcquired(): Boolean {
        return exposureAcquired
    }

    internal fun observeZoomState(observer: Observer<ZoomState>) {
        // Posted to the main thread because LiveData observers must be added there; it does
        // nothing if no camera is bound yet.
        mainThreadHandler.post { camera?.let { observeZoomState(it, observer) } }
    }

    internal fun setFlash(flash: Boolean) {
        // Does nothing while no camera is bound; the returned future is not awaited.
        camera?.cameraControl?.enableTorch(flash)
    }

    fun setLowLightMode(mode: CameraLowLightMode) {
        // Passed straight to the processor, which decides when long exposure is switched on or
        // off.
        automaticLowLightProcessor.setLowLightMode(mode)
    }

    internal fun setZoom(zoom: Float) {
        // Does nothing while no camera is bound; the returned future is not awaited.
        camera?.cameraControl?.setZoomRatio(zoom)
    }

    /**
     * Placed after all property initializers, so previewSurfaceProvider, displayListener and the
     * handlers exist before setup starts using them.
     */
    init {
        setUpCamera()
    }
}
