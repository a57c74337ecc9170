/*
 * Measures frame brightness before and after a low-light video filter and, in automatic mode,
 * steps through four levels that combine that filter with a camera long-exposure boost.
 * processFrame feeds each raw frame to the pre-filter detector, runs the effector when it needs
 * the frame, feeds its output to the post-filter detector and posts the result to the caller's
 * handler. Detector listeners report exposure to the callback and then run the level check. That
 * check changes camera exposure first and switches the filter only once the camera confirms. init
 * must run before frames or mode changes, because the callback is lateinit.
 */
package org.webrtc

import android.content.Context
import android.os.Handler
import android.util.Log
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.ImageExposureState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AutomaticLowLightProcessor(val context: Context) {

    /**
     * The switch in checkLightningConditionToUpdateLevel maps LEVEL1 to filter only, LEVEL2 to
     * long exposure only and LEVEL3 to both. Declaration order matters, because the camera
     * listener compares levels with <= OFF.
     */
    enum class ProcessorLevel {
        OFF,
        LEVEL1,
        LEVEL2,
        LEVEL3
    }

    companion object {
        private const val TAG = "AutomaticLowLight"
    }

    /**
     * Assigned in init; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var lowLightProcessorCallback: LowLightProcessorCallback

    private var videoEffector = LowLightEffector()

    private var lowLightMode: CameraLowLightMode = CameraLowLightMode.AUTO

    /**
     * Reads the raw camera frame, and its state is what mostly drives the level choice.
     */
    private val cameraBeforeFilterLightningDetector: LightingConditionsDetector =
        LightingConditionsDetector()

    /**
     * Reads the frame after the effector; used only to drop from LEVEL1 when the output is very
     * bright.
     */
    private val cameraAfterFilterLightningDetector: LightingConditionsDetector =
        LightingConditionsDetector()

    /**
     * Set only inside the exposure Runnables, so it changes after the camera acknowledges the
     * request, not when it is sent.
     */
    private var isExposureBoostOn: Boolean = false

    private var videoProcessingLevel = ProcessorLevel.OFF

    /**
     * While true, new level checks are ignored and frames report that motion detection is
     * unavailable; it is cleared 200 ms after the switch completes.
     */
    private var isChangingLevelInProgress: Boolean = false
    /**
     * Stays false until afterExposureAcquired, so automatic switching waits for the camera's
     * exposure to be ready.
     */
    private var isExposureAcquired: Boolean = false
    /**
     * Bumped by each setLowLightMode call and read by the delayed coroutine on another thread,
     * hence Volatile.
     */
    @Volatile
    private var modeChangeCount: Int = 0


    private fun canDetectMotion(): Boolean {
        return !isChangingLevelInProgress
    }

    /**
     * Runs only in AUTO mode, with no switch pending and exposure acquired, in that order of
     * checks.
     */
    private fun checkLightningConditionToUpdateLevel() {
        if (lowLightMode != CameraLowLightMode.AUTO) {
            return
        }

        if (isChangingLevelInProgress) {
            return
        }

        if (!isExposureAcquired) {
            return
        }

        val currentLevel = videoProcessingLevel
        var newLevel = videoProcessingLevel

        // A detector with no reading yet counts as MEDIUM.
        val cameraLightingLevel = cameraBeforeFilterLightningDetector.lastExposureState
            ?: ImageExposureLevel.MEDIUM
        val videoLightingLevel = cameraAfterFilterLightningDetector.lastExposureState
            ?: ImageExposureLevel.MEDIUM

        // From OFF the only move is to LEVEL1; LEVEL1 and LEVEL2 can step up or drop, and LEVEL3
        // can only step down. For example, at LEVEL2 a camera reading of HIGH moves to LEVEL1,
        // while VERY_HIGH goes straight to OFF.
        when (currentLevel) {
            ProcessorLevel.OFF -> {
                // try to activate lowest filter
                if (cameraLightingLevel.value <= ImageExposureLevel.LOW.value) {
                    newLevel = ProcessorLevel.LEVEL1
                }
            }
            ProcessorLevel.LEVEL1 -> {
                // Check if we can go more dark or disable filter
                if (cameraLightingLevel.value <= ImageExposureLevel.VERY_LOW.value) {
                    newLevel = ProcessorLevel.LEVEL2
                } else {
                    // Check if filter is either not needed, or is draining too much light
                    if (cameraLightingLevel.value >= ImageExposureLevel.HIGH.value
                        || videoLightingLevel.value >= ImageExposureLevel.VERY_HIGH.value
                    ) {
                        newLevel = ProcessorLevel.OFF
                    }
                }
            }
            ProcessorLevel.LEVEL2 -> {
                // Check if we can go more dark
                if (cameraLightingLevel.value <= ImageExposureLevel.LOW.value) {
                    newLevel = ProcessorLevel.LEVEL3
                } else {
                    // Check if we can go more bright or disable filter
                    if (cameraLightingLevel.value >= ImageExposureLevel.VERY_HIGH.value) {
                        newLevel = ProcessorLevel.OFF
                    } else if (cameraLightingLevel.value >= ImageExposureLevel.HIGH.value) {
                        newLevel = ProcessorLevel.LEVEL1
                    }
                }
            }
            ProcessorLevel.LEVEL3 -> {
                // Check if we can go more bright or disable filter
                if (cameraLightingLevel.value >= ImageExposureLevel.VERY_HIGH.value) {
                    newLevel = ProcessorLevel.OFF
                } else if (cameraLightingLevel.value >= ImageExposureLevel.MEDIUM.value) {
                    newLevel = ProcessorLevel.LEVEL2
                }
            }
        }

        if (currentLevel == newLevel) {
            return
        }

        // Set before the asynchronous exposure request, so detector events arriving meanwhile
        // cannot start a second switch.
        isChangingLevelInProgress = true

        Log.v(
            TAG,
            "Automatic filter check: ambient: $cameraLightingLevel, " +
                    "video: $videoLightingLevel , currentLevel: $currentLevel , newLevel: $newLevel"
        )

        // The filter change and the level commit happen only inside the Runnable, after the
        // exposure change has been applied.
        when(newLevel) {
            ProcessorLevel.OFF -> {
                turnOffLongExposureMode(Runnable {
                    turnOffFilter()
                    changeLevelToNewOneWithDelay(newLevel)
                })
            }
            ProcessorLevel.LEVEL1 -> {
                turnOffLongExposureMode(Runnable {
                    turnOnFilter()
                    changeLevelToNewOneWithDelay(newLevel)
                })

            }
            ProcessorLevel.LEVEL2-> {
                turnOnLongExposureMode(Runnable {
                    turnOffFilter()
                    changeLevelToNewOneWithDelay(newLevel)
                })
            }
            ProcessorLevel.LEVEL3 -> {
                turnOnLongExposureMode(Runnable {
                    turnOnFilter()
                    changeLevelToNewOneWithDelay(newLevel)
                })

            }
        }
    }

    /**
     * Captures modeChangeCount now; if setLowLightMode runs during the 200 ms wait, its level is
     * kept and only the in-progress flag is cleared.
     */
    private fun changeLevelToNewOneWithDelay(newLevel : ProcessorLevel) {
        val modeChange = modeChangeCount
        // The coroutine is not tied to release, so it can still run after the processor is
        // released.
        GlobalScope.launch {
            delay(200)
            isChangingLevelInProgress = false
            if (modeChange == modeChangeCount) {
                videoProcessingLevel = newLevel
            }
        }
    }

    private fun turnOffFilter() {
        videoEffector.disable()
    }

    private fun turnOnFilter() {
        videoEffector.enable()
    }

    /**
     * When the boost is already on, afterReady runs synchronously on the calling thread instead of
     * going through the callback.
     */
    private fun turnOnLongExposureMode(afterReady: Runnable) {
        if (isExposureBoostOn) {
            afterReady.run()
        } else {
            lowLightProcessorCallback.turnOnLongExposure(Runnable {
                isExposureBoostOn = true
                afterReady.run()
            })
        }
    }

    private fun turnOffLongExposureMode(afterReady: Runnable) {
        if (!isExposureBoostOn) {
            afterReady.run()
        } else {
            lowLightProcessorCallback.turnOffLongExposure(Runnable {
                isExposureBoostOn = false
                afterReady.run()
            })
        }
    }

    private fun processLightingConditionsBeforeFilter(frame: VideoFrame) {
        cameraBeforeFilterLightningDetector.processLightingConditions(
            frame
        )
    }

    private fun processLightingConditionsAfterFilter(frame: VideoFrame) {

        cameraAfterFilterLightningDetector.processLightingConditions(
            frame
        )
    }

    private fun resetLightningDetectors() {
        cameraBeforeFilterLightningDetector.reset()
        cameraAfterFilterLightningDetector.reset()
    }

    /**
     * Drops readings taken before exposure settled, then allows automatic checks to run.
     */
    fun afterExposureAcquired() {

        cameraBeforeFilterLightningDetector.reset()
        cameraAfterFilterLightningDetector.reset()
        isExposureAcquired = true

    }

    fun init(callback: LowLightProcessorCallback) {
        lowLightProcessorCallback = callback
        videoEffector.init()
        cameraBeforeFilterLightningDetector.lightingConditionsListener =
            object : LightingConditionsDetector.Listener {
                override fun onLightingStateChanged(exposureState: ImageExposureLevel) {
                    // The camera is reported HIGH only when the raw light is above LOW and no
                    // processing level is active; any active level reports LOW.
                    if (exposureState.value > ImageExposureLevel.LOW.value
                        && videoProcessingLevel <= ProcessorLevel.OFF) {
                        lowLightProcessorCallback.onCameraExposureStateChanged(ImageExposureState.HIGH)
                    } else {
                        lowLightProcessorCallback.onCameraExposureStateChanged(ImageExposureState.LOW)
                    }
                    checkLightningConditionToUpdateLevel()
                }
            }
        cameraAfterFilterLightningDetector.lightingConditionsListener =
            object : LightingConditionsDetector.Listener {
                override fun onLightingStateChanged(exposureState: ImageExposureLevel) {
                    if (exposureState.value <= ImageExposureLevel.LOW.value) {
                        lowLightProcessorCallback.onVideoExposureStateChanged(ImageExposureState.LOW)
                    } else {
                        lowLightProcessorCallback.onVideoExposureStateChanged(ImageExposureState.HIGH)
                    }
                    checkLightningConditionToUpdateLevel()
                }
            }
    }

    /**
     * Frame ownership: on the bypass path the frame is released right after the synchronous
     * callback. On the filtered path the processed frame goes to the callback, and the original
     * I420 buffer is released on the handler thread afterwards.
     */
    fun processFrame(videoFrame: VideoFrame,
                     handler: Handler,
                     callback: ProcessorCallback) {
        processLightingConditionsBeforeFilter(videoFrame)

        if (!videoEffector.needToProcessFrame()) {
            // Reports false while a level switch is pending.
            callback.onFrameProcessed(videoFrame, canDetectMotion())
            videoFrame.release()
            return
        }

        videoEffector.processFrame(
            videoFrame, object : LowLightEffector.EffectorCallback {
                override fun onFrameProcessed(
                    frame: VideoFrame,
                    originalI420Buffer: VideoFrame.I420Buffer
                ) {
                    processLightingConditionsAfterFilter(frame)
                    // Delivers the result on the caller's handler, and the original buffer is
                    // released only after the callback has run.
                    handler.post {
                        callback.onFrameProcessed(frame, canDetectMotion())
                        originalI420Buffer.release()
                    }
                }
            })
    }

    /**
     * Detaches both listeners, so detectors trigger no more level checks or callback events. It
     * does not cancel pending delayed coroutines or outstanding exposure Runnables.
     */
    fun release() {
        videoEffector.release()
        cameraBeforeFilterLightningDetector.lightingConditionsListener = null
        cameraAfterFilterLightningDetector.lightingConditionsListener = null
    }

    /**
     * Bumping the counter first discards any delayed level commit that is still waiting.
     */
    fun setLowLightMode(mode: CameraLowLightMode) {
        modeChangeCount++
        when (mode) {
            CameraLowLightMode.OFF -> {
                if (isExposureBoostOn) {
                    lowLightProcessorCallback.turnOffLongExposure(Runnable {
                        isExposureBoostOn = false
                        turnOffFilter()
                        videoProcessingLevel = ProcessorLevel.OFF
                    })
                } else {
                    turnOffFilter()
                    videoProcessingLevel = ProcessorLevel.OFF
                }
            }
            CameraLowLightMode.ON -> {
                turnOnFilter()
                videoProcessingLevel = ProcessorLevel.LEVEL1
            }
            // Returns to OFF and clears the detectors so that automatic checks start from fresh
            // readings.
            CameraLowLightMode.AUTO -> {
                if (isExposureBoostOn) {
                    lowLightProcessorCallback.turnOffLongExposure(Runnable {
                        isExposureBoostOn = false
                        turnOffFilter()
                        videoProcessingLevel = ProcessorLevel.OFF
                        resetLightningDetectors()
                    })
                } else {
                    turnOffFilter()
                    videoProcessingLevel = ProcessorLevel.OFF
                    resetLightningDetectors()
                }
            }
        }
        // In the boost-on branches the Runnable may run later, so the mode can change before the
        // level and filter state do.
        lowLightMode = mode
    }

    /**
     * turnOnLongExposure and turnOffLongExposure must invoke afterReady once the change is
     * applied; otherwise the switch never completes and isChangingLevelInProgress stays true.
     */
    interface LowLightProcessorCallback {
        fun turnOnLongExposure(afterReady: Runnable)
        fun turnOffLongExposure(afterReady: Runnable)
        fun onCameraExposureStateChanged(exposureState: ImageExposureState)
        fun onVideoExposureStateChanged(exposureState: ImageExposureState)
    }

    /**
     * canDetectMotion is false while an automatic level switch is in progress.
     */
    interface ProcessorCallback {
        fun onFrameProcessed(frame: VideoFrame, canDetectMotion: Boolean)
    }

}
