/*
 * Records WebRTC video frames and raw PCM audio into one MPEG-4 file. Each video frame is retained
 * and handed to a render HandlerThread, which draws it through an EGL context into the AVC
 * encoder's input surface and then drains encoded output into a MediaMuxer. Audio sample blocks go
 * to a separate audio HandlerThread, where they feed an AAC encoder that is drained into the same
 * muxer. The muxer starts only once both encoders have reported an output format and added a
 * track, and encoded samples produced before that are released without being written. release
 * queues a task on the audio thread that ends and drains audio, then hands off to the render
 * thread to end video, stop the muxer and report the result on the main thread.
 */
package com.eldalix.android.ttmonitor.camera.recording

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import java.io.File
import java.io.IOException
import java.nio.ByteOrder
import org.webrtc.EglBase
import org.webrtc.GlRectDrawer
import org.webrtc.VideoFrame
import org.webrtc.VideoFrameDrawer
import org.webrtc.VideoSink

/**
 * Acts as a VideoSink so it can be attached to a WebRTC video track. The output file is opened
 * during construction, and sampleRate is used both to configure AAC and to advance audio
 * timestamps.
 */
internal class AudioVideoFileRecorder(
    var outputPath: String,
    val eglContext: EglBase.Context,
    val sampleRate: Int
) : VideoSink {
    // Internal
    private val videoEncoder: MediaCodec = MediaCodec.createEncoderByType("video/avc")
    /**
     * Reused for every video dequeue; its presentationTimeUs is rewritten in place before the
     * sample goes to the muxer.
     */
    private val videoBufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
    private val audioEncoder: MediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm")
    private val audioBufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()

    /**
     * -1 means the track has not been added yet; startMuxerIfReady waits until neither index is
     * -1.
     */
    private var videoTrackIndex: Int = -1
    private var audioTrackIndex: Int = -1
    /**
     * Starts true and becomes false when either encoder reports end of stream or when release
     * finishes; onFrame and AudioWriteTask drop input once it is false.
     */
    var isRecording = true
    /**
     * Set by ReleaseTask on the audio thread, so audio blocks queued after it are skipped.
     */
    private var released = false

    // Render
    var frameWidth = -1
    /**
     * Fixed by the first frame, and every later frame is drawn into this size.
     */
    var frameHeight = -1
    private var frameDrawer: VideoFrameDrawer = VideoFrameDrawer()
    private var rectDrawer: GlRectDrawer? = null
    private var inputSurface: Surface? = null
    /**
     * Created with the recordable config and sharing eglContext, so it can draw WebRTC textures
     * into the encoder's surface.
     */
    private var eglBase: EglBase
    private val renderThread: HandlerThread
    private val renderHandler: Handler

    /**
     * Written under the lock in startMuxerIfReady from either thread and read without it on both
     * threads.
     */
    @Volatile
    private var muxerStarted = false

    /**
     * Running audio timestamp in microseconds, starting at zero and advanced once per queued
     * block.
     */
    private var audioPtsUs = 0L

    // Info
    private var videoEncoderStarted = false
    private var audioEncoderStarted = false
    /**
     * First positive video timestamp; it is subtracted from every video sample so video also
     * begins near zero.
     */
    private var firstTimestampUs = 0L
    var lastTimestampUs = 0L

    // Audio
    private val audioThread: HandlerThread
    private val audioHandler: Handler

    /**
     * Both threads start at construction. The EGL base is created here, but its surface is made
     * current later on the render thread.
     */
    init {
        // Render thread
        renderThread =
            HandlerThread("AudioVideoFileRecorderRenderThread").apply { start() }
        renderHandler = Handler(renderThread.getLooper())

        // Audio thread
        audioThread =
            HandlerThread("AudioVideoFileRecorderAudioThread").apply { start() }
        audioHandler = Handler(audioThread.getLooper())

        eglBase = EglBase.create(eglContext, EglBase.CONFIG_RECORDABLE)
    }

    /**
     * Initialized after the init block, so the threads and EGL base already exist when the file is
     * opened.
     */
    private val muxer: MediaMuxer =
        MediaMuxer(
            outputPath,
            MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
        )

    /**
     * Called on WebRTC's delivery thread. The frame is retained because drawing happens later on
     * the render thread, and every path there releases it.
     */
    override fun onFrame(frame: VideoFrame) {
        if (!isRecording) return

        frame.retain()

        // The first frame fixes the output size, e.g. a 640x480 buffer rotated 90 degrees gives
        // 480x640.
        if (frameWidth == -1) {
            frameWidth = frame.rotatedWidth
            frameHeight = frame.rotatedHeight
        }

        renderHandler.post {
            if (!isRecording) {
                frame.release()
                return@post
            }

            // The encoder is set up lazily on the render thread, because the EGL surface must be
            // current on the thread that draws into it.
            if (!videoEncoderStarted) {
                val videoFormat =
                    MediaFormat.createVideoFormat(
                        MediaFormat.MIMETYPE_VIDEO_AVC,
                        frameWidth,
                        frameHeight
                    )
                videoFormat.setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                )
                // 1.5 Mbit/s at 30 fps with a key frame every 2 seconds.
                videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1_500_000)
                videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2)

                // On failure videoEncoderStarted stays false, so the next frame tries the setup
                // again.
                try {
                    videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)

                    val encoderSurface = videoEncoder.createInputSurface()
                    inputSurface = encoderSurface
                    // Wraps the encoder's input surface as an EGL window surface and makes it
                    // current, so GL drawing lands in the encoder.
                    eglBase.createSurface(encoderSurface)
                    eglBase.makeCurrent()
                    rectDrawer = GlRectDrawer()

                    videoEncoder.start()
                    videoEncoderStarted = true
                } catch (e: Exception) {
                    Log.wtf(TAG, e)
                    frame.release()
                    return@post
                }
            }

            frameDrawer.drawFrame(
                frame,
                rectDrawer,
                null,
                0,
                0,
                frameWidth,
                frameHeight
            )

            frame.release()

            // The drain stops on a timeout or an exception, on a null buffer, or at end of stream.
            // After a format change it also stops unless the muxer has already started. Other
            // negative status codes loop again.
            while (true) {
                val outputBufferId =
                    videoEncoder.dequeueOutputBuffer(videoBufferInfo, 10_000L)
                if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break
                } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val newFormat = videoEncoder.outputFormat

                    newFormat.toString()

                    try {
                        // If addTrack throws, videoTrackIndex stays -1, so the muxer can never
                        // start.
                        videoTrackIndex = muxer.addTrack(newFormat)
                    } catch (exception: Exception) {
                        CrashlyticsLogger.log("Cannot add track to muxer, exception=$exception, newFormat=$newFormat")
                        CrashlyticsLogger.logException(exception)
                        break
                    }

                    startMuxerIfReady()

                    // If audio has not added its track yet, the loop ends here and draining
                    // resumes on the next frame.
                    if (muxerStarted) continue
                } else if (outputBufferId < 0) {
                    continue
                } else {
                    try {
                        val outputBuffer = videoEncoder.getOutputBuffer(outputBufferId)

                        if (outputBuffer != null) {
                            outputBuffer.position(videoBufferInfo.offset)
                            outputBuffer.limit(videoBufferInfo.offset + videoBufferInfo.size)

                            // Rebases video time. For example, a first timestamp of 5_000_000
                            // becomes 0, and a later 5_033_333 becomes 33_333.
                            if (firstTimestampUs == 0L && videoBufferInfo.presentationTimeUs > 0) {
                                firstTimestampUs =
                                    videoBufferInfo.presentationTimeUs
                            }

                            videoBufferInfo.presentationTimeUs -= firstTimestampUs

                            lastTimestampUs = videoBufferInfo.presentationTimeUs

                            // Until the muxer starts, encoded video is released without being
                            // written.
                            if (muxerStarted) {
                                muxer.writeSampleData(
                                    videoTrackIndex,
                                    outputBuffer,
                                    videoBufferInfo
                                )
                            }

                            val endOfStream =
                                (videoBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0

                            // End of stream stops recording, so later frames are ignored.
                            isRecording = isRecording && !endOfStream

                            videoEncoder.releaseOutputBuffer(outputBufferId, false)

                            if (!endOfStream) {
                                continue
                            }
                        }
                    } catch (e: Exception) {
                        Log.wtf(TAG, e)
                    }
                }

                break
            }

            // Submits the frame just drawn to the encoder. Its encoded output is picked up by a
            // later drain.
            eglBase.swapBuffers()
        }
    }

    /**
     * samples are 16-bit mono PCM at sampleRate. Posting keeps them in order with a later
     * ReleaseTask on the same thread.
     */
    fun onAudio(samples: ShortArray) {
        audioHandler.post(AudioWriteTask(this, samples))
    }

    /**
     * Audio blocks already queued are encoded first. errorCallback later receives null on success
     * or an exception otherwise, on the main thread.
     */
    fun release(errorCallback: ErrorCallback?) {
        audioHandler.post(ReleaseTask(this, errorCallback))
    }

    /**
     * Writes the remaining output of an encoder until it reports end-of-stream or has nothing ready.
     */
    private fun drainToEndOfStream(encoder: MediaCodec, info: MediaCodec.BufferInfo, baseUs: Long, trackIndex: Int) {
        while (true) {
            val id = encoder.dequeueOutputBuffer(info, 10_000L)
            if (id == MediaCodec.INFO_TRY_AGAIN_LATER) return
            if (id < 0) continue
            val buffer = encoder.getOutputBuffer(id)
            if (buffer != null && muxerStarted && info.size > 0) {
                buffer.position(info.offset)
                buffer.limit(info.offset + info.size)
                // Callers pass firstTimestampUs for video and 0 for audio, matching the rebasing
                // used while recording. Empty buffers such as a bare end-of-stream marker are
                // released without being written.
                info.presentationTimeUs -= baseUs
                muxer.writeSampleData(trackIndex, buffer, info)
            }
            encoder.releaseOutputBuffer(id, false)
            if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return
        }
    }

    /**
     * Synchronized because the render and audio threads both call it. The muxer starts once, when
     * the second track has been added.
     */
    @Synchronized
    private fun startMuxerIfReady() {
        if (audioTrackIndex != -1 && videoTrackIndex != -1 && !muxerStarted) {
            muxer.start()
            muxerStarted = true
        }
    }

    /**
     * Encodes one block of samples per task, configuring the AAC encoder on the first block.
     */
    private class AudioWriteTask(
        private val recorder: AudioVideoFileRecorder,
        private val samples: ShortArray
    ) : Runnable {
        override fun run() {
            if (recorder.isRecording && !recorder.released) {
                if (!recorder.audioEncoderStarted) {
                    // On IOException the started flag stays false, so the next block tries again.
                    try {
                        val audioFormat = MediaFormat()
                        audioFormat.setString(
                            MediaFormat.KEY_MIME,
                            MediaFormat.MIMETYPE_AUDIO_AAC
                        )
                        audioFormat.setInteger(
                            MediaFormat.KEY_CHANNEL_COUNT,
                            1
                        )
                        audioFormat.setInteger(
                            MediaFormat.KEY_SAMPLE_RATE,
                            recorder.sampleRate
                        )
                        audioFormat.setInteger(
                            MediaFormat.KEY_BIT_RATE,
                            64 * 1024
                        )
                        audioFormat.setInteger(
                            MediaFormat.KEY_AAC_PROFILE,
                            MediaCodecInfo.CodecProfileLevel.AACObjectLC
                        )

                        recorder.audioEncoder.configure(
                            audioFormat,
                            null,
                            null,
                            MediaCodec.CONFIGURE_FLAG_ENCODE
                        )
                        recorder.audioEncoder.start()
                        recorder.audioEncoderStarted = true
                    } catch (e: IOException) {
                        Log.wtf(TAG, e)
                    }
                }

                // The outer loop runs once. With a zero timeout, if no input buffer is free the
                // block is dropped and audioPtsUs does not advance.
                while (true) {
                    val inputBufferId =
                        recorder.audioEncoder.dequeueInputBuffer(0)

                    if (inputBufferId >= 0) {
                        val inputBuffer =
                            recorder.audioEncoder.getInputBuffer(inputBufferId)
                        if (inputBuffer != null) {
                            inputBuffer.clear()
                            inputBuffer.order(ByteOrder.LITTLE_ENDIAN)

                            // Samples are written as little-endian shorts, so the queued size in
                            // bytes is samples.size * 2.
                            inputBuffer.asShortBuffer().put(samples)
                        }

                        recorder.audioEncoder.queueInputBuffer(
                            inputBufferId,
                            0,
                            samples.size * 2,
                            recorder.audioPtsUs,
                            0
                        )

                        // For example, 480 samples at 48000 Hz advance the timestamp by 10_000 µs.
                        // Integer division truncates any remainder.
                        recorder.audioPtsUs += (samples.size * 1_000_000L / recorder.sampleRate).toLong()
                    }

                    // Drains encoded audio with the same exit rules as the video loop.
                    while (true) {
                        val encoderStatus =
                            recorder.audioEncoder.dequeueOutputBuffer(
                                recorder.audioBufferInfo,
                                10_000L
                            )
                        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            break
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            val newFormat =
                                recorder.audioEncoder.outputFormat

                            newFormat.toString()

                            recorder.audioTrackIndex = recorder.muxer.addTrack(newFormat)

                            recorder.startMuxerIfReady()

                            // If video has not added its track yet, draining stops until the next
                            // block.
                            if (recorder.muxerStarted) continue
                        } else if (encoderStatus < 0) {
                            continue
                        } else {
                            try {
                                val outputBuffer =
                                    recorder.audioEncoder.getOutputBuffer(encoderStatus)

                                if (outputBuffer != null) {
                                    outputBuffer.position(recorder.audioBufferInfo.offset)
                                    outputBuffer.limit(recorder.audioBufferInfo.offset + recorder.audioBufferInfo.size)

                                    if (recorder.muxerStarted) {
                                        recorder.muxer.writeSampleData(
                                            recorder.audioTrackIndex,
                                            outputBuffer,
                                            recorder.audioBufferInfo
                                        )
                                    }

                                    val endOfStream =
                                        (recorder.audioBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0

                                    recorder.isRecording =
                                        recorder.isRecording && !endOfStream

                                    recorder.audioEncoder.releaseOutputBuffer(
                                        encoderStatus,
                                        false
                                    )

                                    if (!endOfStream) {
                                        continue
                                    }
                                }
                            } catch (e: Exception) {
                                Log.wtf(TAG, e)
                            }
                        }

                        break
                    }
                    break
                }
            }
        }
    }

    /**
     * Finishes recording in two stages: audio on the audio thread, then video, muxer and callback
     * on the render thread.
     */
    private class ReleaseTask(
        private val recorder: AudioVideoFileRecorder,
        private val errorCallback: ErrorCallback?
    ) : Runnable {
        override fun run() {
            // Set first, so AudioWriteTasks that run after this one do nothing.
            recorder.released = true
            if (recorder.audioEncoderStarted) {
                try {
                    // End of stream is signalled with an empty input buffer carrying the flag. If
                    // no buffer frees up within 10 ms, audio is stopped without that drain.
                    val inputBufferId = recorder.audioEncoder.dequeueInputBuffer(10_000L)
                    if (inputBufferId >= 0) {
                        recorder.audioEncoder.queueInputBuffer(
                            inputBufferId,
                            0,
                            0,
                            recorder.audioPtsUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM
                        )
                        // Base 0, because audio timestamps already start at zero.
                        recorder.drainToEndOfStream(recorder.audioEncoder, recorder.audioBufferInfo, 0L, recorder.audioTrackIndex)
                    }
                } catch (e: Exception) {
                    Log.wtf(TAG, e)
                }
            }
            recorder.audioEncoder.stop()
            recorder.audioEncoder.release()

            // Posted to the render thread, which owns the encoder surface and EGL context. It runs
            // after any frames already queued there.
            recorder.renderHandler.post {
                if (recorder.videoEncoderStarted) {
                    try {
                        recorder.videoEncoder.signalEndOfInputStream()
                        recorder.drainToEndOfStream(recorder.videoEncoder, recorder.videoBufferInfo, recorder.firstTimestampUs, recorder.videoTrackIndex)
                    } catch (e: Exception) {
                        Log.wtf(TAG, e)
                    }
                }
                recorder.videoEncoder.stop()
                recorder.videoEncoder.release()

                // The EGL base and its window surface are released before the encoder's input
                // Surface.
                recorder.eglBase.release()
                recorder.inputSurface?.release()

                recorder.isRecording = false

                // The length is read before the muxer is stopped. Success requires that length to
                // be positive and stop not to throw.
                val videoSize = File(recorder.outputPath).length()

                var videoSaved = false

                if (recorder.muxerStarted) {
                    recorder.toString()
                    val videoEncoderState = recorder.videoEncoderStarted
                    val audioEncoderState = recorder.audioEncoderStarted

                    try {
                        recorder.muxer.stop()

                        videoSaved = videoSize > 0
                    } catch (e: Exception) {
                        Log.wtf(TAG, e)
                    }
                } else {
                    val muxerState = recorder.muxerStarted
                    val videoEncoderState = recorder.videoEncoderStarted
                }

                // The muxer is released whether or not it was started.
                recorder.muxer.release()

                val outputPath = recorder.outputPath
                val videoSizeKb = videoSize / 1024

                // Both threads are quit on the main thread before the callback runs. A null error
                // means the video was saved.
                PlatformThreading.runOnMainThread(Runnable {
                    recorder.audioThread.quitSafely()
                    recorder.renderThread.quitSafely()

                    if (videoSaved) {
                        errorCallback?.onError(null)
                    } else {
                        errorCallback?.onError(
                            Exception(
                                "Cannot save video. Video size is $videoSize. MuxerStarted = ${recorder.muxerStarted}"
                            )
                        )
                    }
                })
            }
        }

    }

    companion object {
        private const val TAG = "AudioVideoFileRecorder"
    }

}
