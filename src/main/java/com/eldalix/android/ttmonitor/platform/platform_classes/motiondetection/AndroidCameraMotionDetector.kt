package com.eldalix.android.ttmonitor.platform.platform_classes.motiondetection

import android.graphics.Bitmap

import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetection
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorConfiguration

import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import org.webrtc.VideoFrameExtended

/**
 * Detects motion by comparing pixels of a video frame with a background.
 *
 * The result is the share of pixels that differ between the background and the video frame,
 * compared using [CameraMotionDetectorConfiguration.difference].
 *
 * Background is initialized with first received video frame,
 * and again after [reset] or when the rotation or size of the frames changes.
 */
@Suppress("EnumEntryName")
class AndroidCameraMotionDetector : AbstractCameraMotionDetector() {

    private val debugSettings = DebugSettings.getInstance()

    private var previousFrame: Mat? = null

    private var lastRotation = -1

    private var motionBitmap: Bitmap? = null

    private val lock = Any()

    private var backgroundMat: Mat? = null

    private lateinit var configuration: CameraMotionDetectorConfiguration

    override
    fun detectMotion(videoFrame: Any, configuration: CameraMotionDetectorConfiguration): CameraMotionDetection {
        // Stored outside the lock; the value passed in this call is the one used below.
        this.configuration = configuration

        // Any frame that is not a VideoFrameExtended throws ClassCastException here.
        val videoFrameExtended = videoFrame as VideoFrameExtended
        return synchronized(lock) {
            // A frame with non-positive width is logged and reported as no motion, leaving all
            // stored state untouched.
            if (videoFrameExtended.buffer.width <= 0) {
                CrashlyticsLogger.logException(Exception("AndroidCameraMotionDetector - videoFrame is not available"))
                return CameraMotionDetection(0f, null)
            }

            val currentMat = videoFrameExtended.toMat()
            val sizeChanged = previousFrame?.let { previousFrame ->
                previousFrame.cols() != currentMat.cols()
                        || previousFrame.rows() != currentMat.rows()
            } ?: false
            val orientationChanged = lastRotation != videoFrameExtended.rotation
            // The first frame, a frame after reset, a rotation change or a size change restarts
            // the background instead of comparing.
            val resetNeeded = previousFrame == null || orientationChanged || sizeChanged
            lastRotation = videoFrameExtended.rotation

            if (resetNeeded) {
                // create new image buffers on reset
                motionBitmap?.recycle()
                motionBitmap = null
                // The debug bitmap is only allocated on a restart, so enabling debug output takes
                // effect at the next restart.
                if (debugSettings.isMotionDetectionDebugEnabled()) {
                    motionBitmap = Bitmap.createBitmap(
                        currentMat.cols(),
                        currentMat.rows(),
                        Bitmap.Config.ARGB_8888
                    )
                }

                // The restarting frame seeds both previous and background and always reports zero
                // motion.
                previousFrame = currentMat
                backgroundMat = Mat(currentMat.size(), CvType.CV_32FC1)
                currentMat.convertTo(backgroundMat, CvType.CV_32FC1)
                return CameraMotionDetection(0f, null)
            }

            // background frame changes slowly over time
            // in order to difference with new frame
            previousFrame?.let { previous ->
                Imgproc.accumulateWeighted(currentMat, backgroundMat, configuration.backgroundAlpha)

                Core.convertScaleAbs(backgroundMat, previous)

                val absdiffMat = Mat()
                Core.absdiff(
                    currentMat,
                    previous,
                    absdiffMat
                )

                val grayDiffMat = Mat()
                Imgproc.threshold(absdiffMat, grayDiffMat, configuration.difference, 255.0, Imgproc.THRESH_BINARY)

                // Count non-black area - it is the area in which there was difference
                val differenceCount = Core.countNonZero(grayDiffMat)
                // Result is the differing share: 900 differing of 90 * 160 = 14400 gives 0.0625.
                val allCount = grayDiffMat.rows() * grayDiffMat.cols()

                if (debugSettings.isMotionDetectionDebugEnabled() && motionBitmap != null) {
                    Utils.matToBitmap(absdiffMat, motionBitmap)
                }
                return CameraMotionDetection(
                    differenceCount.toFloat() / allCount,
                    motionBitmap
                )
            }

            CameraMotionDetection(0f, null)
        }
    }

    override fun reset() {
        synchronized(lock) {
            previousFrame = null
            lastRotation = -1
        }
    }

    companion object {
        private var yPlaneBytes = ByteArray(1)
        /**
         * yPlaneBytes lives in the companion and is shared by all instances, so access is
         * synchronized on the companion, not the instance lock.
         */
        private fun VideoFrameExtended.toMat(): Mat {
            // Only the Y plane is copied; the I420 buffer is released right after.
            val i420Buffer = buffer.toI420()!!
            val mat: Mat

            // the Y plane byte array is shared between calls
            synchronized(AndroidCameraMotionDetector) {
                mat = Mat(
                    i420Buffer.height,
                    i420Buffer.width,
                    CvType.CV_8UC1
                )

                // reuse the byte array while the size of the Y plane stays the same
                val byteBuffer = i420Buffer.dataY
                // A new array is allocated only when the Y plane size changes.
                if (yPlaneBytes.size != byteBuffer.remaining()) {
                    yPlaneBytes = ByteArray(byteBuffer.remaining())
                }
                byteBuffer[yPlaneBytes]
                mat.put(0, 0, yPlaneBytes)
            }

            i420Buffer.release()

            val smallMat = Mat()
            // With 480 as the smaller value, ratio is 90 / 480 = 0.1875.
            val ratio = 90.0 / Math.min(mat.cols(), mat.rows())
            // downscale image so it has smaller dimension at 90 pixels
            Imgproc.resize(
                mat,
                smallMat,
                Size(0.0, 0.0),
                ratio,
                ratio
            )

            // Rotations other than 0, 90, 180 and 270 leave the matrix as scaled.
            val flipped = this.isFrontFacing

            // transpose and flip according to the rotation and the camera facing
            when (rotation) {
                0 -> {
                    if (flipped) {
                        Core.flip(smallMat, smallMat, 1)
                    }
                }
                90 -> {
                    Core.transpose(smallMat, smallMat)
                    Core.flip(smallMat, smallMat, 1)
                }
                180 -> {
                    Core.flip(smallMat, smallMat, -1)
                    if (flipped) {
                        Core.flip(smallMat, smallMat, 1)
                    }
                }
                270 -> {
                    Core.flip(smallMat, smallMat, -1)
                    Core.transpose(smallMat, smallMat)
                }
            }

            return smallMat
        }
    }
}
