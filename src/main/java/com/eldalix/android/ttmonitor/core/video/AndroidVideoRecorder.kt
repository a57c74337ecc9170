/*
 * Records WebRTC video frames and PCM samples into a file through an AudioVideoFileRecorder, and
 * builds one JPEG preview from the first frame it receives. callPlatform must run first: it
 * replaces any earlier recorder, resets the preview state and reports success as onError(null).
 * The frame overload of startRecording then feeds frames, and writeSamples feeds audio.
 * stopRecording waits on the main looper for the preview, then releases the recorder and returns
 * duration, size and preview as a VideoRecorderAsset. The fields recorder, preview and
 * previewPending are shared by the caller's thread, an IO coroutine and the main handler, with no
 * locking.
 */
package com.eldalix.android.ttmonitor.core.video

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Handler
import android.os.Looper
import com.eldalix.android.ttmonitor.platform.platform_classes.CrashlyticsHelper
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import com.eldalix.android.ttmonitor.camera.recording.AudioVideoFileRecorder
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.common.types.ImageSize
import com.eldalix.ttm.backend.common.video.ImmutableVideoCache
import com.eldalix.ttm.backend.common.video.VideoRecorderAsset
import com.eldalix.ttm.backend.common.video.VideoRecorderPlatformInbound
import com.eldalix.ttm.backend.common.video.VideoRecorderStopCallback
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.webrtc.VideoFrame

class AndroidVideoRecorder: VideoRecorderPlatformInbound {

    companion object {}

    private var recorder: AudioVideoFileRecorder? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var preview: ByteArray? = null
    /**
     * True means the next frame passed to startRecording(data) builds the preview; callPlatform
     * sets it back to true.
     */
    private var previewPending = true

    override fun getDuration(): Long {
        // Converts microseconds to milliseconds, so 2_500_000 µs gives 2500. The result is 0 while
        // no recorder exists.
        return recorder?.lastTimestampUs?.div(1000) ?: 0
    }

    /** The recording's start under the name the backend calls (the cache is not recorded). */
    override fun startRecording(path: String, cache: ImmutableVideoCache?, callback: ErrorCallback) =
        callPlatform(path, cache, callback)

    override fun callPlatform(
        fileUrl: String,
        outbound: Any?,
        callback: ErrorCallback,
    ) {
        // Logged, then the old recorder is released before a new one is created.
        if (recorder != null) {
            CrashlyticsHelper.logException(Exception("Video Recorder is not released yet!"))
            recorder?.release(object : ErrorCallback {
                override fun onError(error: java.lang.Exception?) {}
            })
            recorder = null
        }
        // Cleared here so stopRecording cannot return a preview left over from an earlier
        // recording.
        preview = null
        previewPending = true

        try {
            recorder = AudioVideoFileRecorder(
                fileUrl,
                Singletons.eglBase.eglBaseContext,
                48000,
            )
        } catch (e: Exception) {
            e.toString()
            CrashlyticsHelper.logException(e)
            callback.onError(IllegalStateException("Cannot instantiate video recorder: $e"))
            return
        }

        // Success is judged only by whether the constructor created the file. A null passed to
        // onError is the success signal.
        if (!File(fileUrl).exists()) {
            callback.onError(java.io.FileNotFoundException("No file created during initialization video recording"))
            CrashlyticsHelper.logException(java.io.FileNotFoundException("No file created during initialization video recording"))
        } else {
            callback.onError(null)
        }
    }

    override fun startRecording(data: Any) {
        // Anything that is not a VideoFrame is ignored.
        val frame = data as? VideoFrame ?: return
        recorder?.onFrame(frame)
        if (previewPending) {
            previewPending = false
            // toI420 gives a new I420 copy of the frame, and `!!` throws if it returns null.
            val buffer = frame.buffer.toI420()!!
            // Keeps the I420 buffer valid while the IO coroutine reads it; it is released when
            // the coroutine completes.
            buffer.retain()

            GlobalScope.launch(Dispatchers.IO) {
                // Decode the frame to generate preview
                val orientation = frame.rotation.toFloat()
                val width = buffer.width
                val height = buffer.height
                // Builds an NV21 layout: a full Y plane, then interleaved V/U rows that are
                // `width` bytes long. For 640x480, ySize is 307200 and the chroma area is 640*240,
                // so the array holds 460800 bytes.
                val chromaStride = width
                val chromaWidth = (width + 1) / 2
                val chromaHeight = (height + 1) / 2
                val ySize = width * height

                val nv21 = ByteArray(ySize + (chromaStride * chromaHeight))

                for (y in 0 until height) {
                    for (x in 0 until width) {
                        // Copies row by row using strideY, so any padding at the end of each
                        // source row is left out.
                        nv21[y * width + x] = buffer.dataY.get(y * buffer.strideY + x)
                    }
                }
                for (y in 0 until chromaHeight) {
                    for (x in 0 until chromaWidth) {
                        val ui = y * buffer.strideU + x
                        val vi = y * buffer.strideV + x
                        // NV21 stores V before U in each pair.
                        nv21[ySize + y * chromaStride + 2 * x + 0] = buffer.dataV.get(vi)
                        nv21[ySize + y * chromaStride + 2 * x + 1] = buffer.dataU.get(ui)
                    }
                }
                val yuvImage = YuvImage(nv21, ImageFormat.NV21, width, height, null)
                val baos = ByteArrayOutputStream()
                // The JPEG at quality 100 is only a step toward a Bitmap, which can be rotated by
                // frame.rotation degrees. The rotated image is compressed again at quality 70.
                yuvImage.compressToJpeg(Rect(0, 0, width, height), 100, baos)
                val b = baos.toByteArray()
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.RGB_565
                val bitmap = BitmapFactory.decodeByteArray(b, 0, b.size, options)
                val matrix = Matrix()
                matrix.postRotate(orientation)
                val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                val fos = ByteArrayOutputStream()

                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)
                val data = fos.toByteArray()

                // Written from the IO thread. stopRecording polls this field before it builds the
                // asset.
                preview = data
            }.invokeOnCompletion {
                // Drops the reference from toI420 and the one taken by retain.
                buffer.release()
                buffer.release()
            }
        }
    }

    override fun stopRecording(callback: VideoRecorderStopCallback) {
        // Starting at 1 with a limit of 5, the runnable re-posts itself at most four times, 500 ms
        // apart. It then goes on after about 2 s even if no preview exists.
        var attempts = 1
        val stopRunnable = object :Runnable {
            override fun run() {
                if (preview == null && attempts < 5) {
                    attempts++
                    mainHandler.postDelayed(this, 500)
                } else {
                    // Takes a local copy so the callback still holds this recorder after the field
                    // is cleared below.
                    val rcd = recorder
                    if (rcd == null) {
                        callback.onFailure(Exception("Video recorder on Android is not initialized"))
                        CrashlyticsHelper.logException(Exception("Video recorder on Android is not initialized"))
                    } else {
                        val stopCallback = object : ErrorCallback {
                            override fun onError(error: java.lang.Exception?) {
                                val p = preview
                                if (error == null) {
                                    if (p != null) {
                                        // Duration is in milliseconds; the size comes from the
                                        // recorder's frame dimensions.
                                        val duration = rcd.lastTimestampUs / 1000
                                        val imageSize = ImageSize(rcd.frameWidth, rcd.frameHeight)
                                        callback.onSuccess(VideoRecorderAsset(duration, imageSize, p))
                                    } else {
                                        // A finished recording with no preview is still reported
                                        // as a failure.
                                        callback.onFailure(Exception("No video preview, cancel video"))
                                        CrashlyticsHelper.logException(Exception("No video preview!"))
                                    }

                                } else {
                                    error.toString()
                                    callback.onFailure(error)
                                }
                            }
                        }

                        rcd.release(stopCallback)
                        // Cleared right after release is requested, so later frames and samples
                        // are dropped and the next callPlatform finds no stale recorder.
                        recorder = null
                    }
                }
            }
        }
        mainHandler.post(stopRunnable)
    }

    override fun writeSamples(samples: ShortArray) {
        recorder?.apply {
            // Samples are dropped when there is no recorder or it is not recording.
            if (isRecording) {
                onAudio(samples)
            }
        }
    }

    override fun isRecording(): Boolean {
        return false
    }

}
