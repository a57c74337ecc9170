/*
 * Connects the backend's audio manager to Android playback and recording. Each output source gets
 * an AudioOutput stored in a map keyed by that source. The single shared AudioInput delivers
 * microphone samples to the attached InputAudioSource through a listener. registerOutbound should
 * come first so that input stop and restart notices have a receiver. applyOptions should come
 * before addOutputChannel, because the speaker choice is read only when an output is built. Output
 * map changes run under this object's lock, and each AudioOutput is also locked on its own while
 * it is torn down or paused.
 */
package com.eldalix.android.ttmonitor.core

import com.eldalix.android.ttmonitor.audio.AudioDataListener
import com.eldalix.android.ttmonitor.audio.AudioInput
import com.eldalix.android.ttmonitor.audio.AudioOutput
import com.eldalix.ttm.backend.app.audio.AudioManager.AudioManagerCallback
import com.eldalix.ttm.backend.app.audio.AudioManager.AudioOptions
import com.eldalix.ttm.backend.app.audio.AudioManagerPlatformInbound
import com.eldalix.ttm.backend.app.audio.AudioManagerPlatformOutbound
import com.eldalix.ttm.backend.app.audio.InputAudioSource
import com.eldalix.ttm.backend.app.audio.OutputAudioSource
import com.eldalix.ttm.backend.core.logging.CrashlyticsException
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger
import java.util.HashMap

class AndroidAudioManager : AudioManagerPlatformInbound {

    /**
     * Set true by the first onStarted and false by detachInput. While it is false, incoming
     * samples are logged as an error instead of being processed.
     */
    private var audioRunning: Boolean = false
    /**
     * Read only when addOutputChannel builds an AudioOutput, so a change applies just to outputs
     * added afterwards.
     */
    private var useSpeaker: Boolean = false

    private var outbound: AudioManagerPlatformOutbound? = null
    /**
     * Keyed by source, so lookups and removals depend on the equality and hashCode of
     * OutputAudioSource.
     */
    private val outputs: MutableMap<OutputAudioSource, AudioOutput> =
        HashMap()

    override fun registerOutbound(outboundListener: AudioManagerPlatformOutbound) {
        this.outbound = outboundListener
    }

    /**
     * Converts the Double volume to Float for the track. Sources not in the map are ignored.
     */
    override fun setVolume(outputAudioSource: OutputAudioSource, volume: Double) {
        val audioOutput = outputs[outputAudioSource]
        if (audioOutput != null) {
            audioOutput.audioTrack.setVolume(volume.toFloat())
        }
        else {
            "Can't set volume. No connected output audio source with uuid ${outputAudioSource.uuid} found."
        }
    }

    @Synchronized
    override fun addOutputChannel(
        outputAudioSource: OutputAudioSource,
        callback: AudioManagerCallback,
    ) {


        "Adding outputAudioSource with uuid ${outputAudioSource.uuid}"

        // Built with the current useSpeaker value set through applyOptions.
        val audioOutput = AudioOutput(outputAudioSource, useSpeaker)
        val success = audioOutput.start()
        if (success) {
            callback.onSuccess()
        }
        else {
            "Error starting playback for outputAudioSource with uuid ${outputAudioSource.uuid}"
            callback.onError(Exception())
        }

        // The output is stored even after a failed start, so a later removeOutputChannel still
        // stops and releases it.
        outputs[outputAudioSource] = audioOutput
    }

    @Synchronized
    override fun removeOutputChannel(
        source: OutputAudioSource,
        callback: AudioManagerCallback,
    ) {
        "Removing outputAudioSource with uuid ${source.uuid}"

        val audioOutput = outputs[source]
        audioOutput?.let {
            stopPlaybackAndRelease(audioOutput)
        }

        outputs.remove(source)

        callback.onSuccess()
    }

    /**
     * Locks the output so setInboundEnabled cannot repost its feed work during teardown. The
     * position listener is cleared before stopping. The track is released after the try block, so
     * release still happens if stopping or quitting the handler thread throws.
     */
    private fun stopPlaybackAndRelease(audioOutput: AudioOutput) {
        synchronized(audioOutput) {
            try {
                audioOutput.audioTrack.setPlaybackPositionUpdateListener(null)
                audioOutput.stop()

                audioOutput.handlerThread?.quit()
                audioOutput.handlerThread = null
            } catch (ex: Exception) {
                "Audio error ${ex.message}"
            }
            audioOutput.audioTrack.release()

            "Stopped playback for outputAudioSource with uuid ${audioOutput.source.uuid}"
        }
    }

    override fun attachInput(
        source: InputAudioSource,
        callback: AudioManagerCallback,
    ) {
        // Replaces any earlier listener on the shared AudioInput, so only the most recently
        // attached source receives samples.
        AudioInput.getInstance().listener =
            object : AudioDataListener {

                // Separates a failure during the first start, reported through callback.onError,
                // from a later error, reported to outbound as an input stop.
                var initDone: Boolean = false
                // Set by an error that happens after init. The next batch of samples clears it and
                // tells outbound that input has started again.
                var needsRestart: Boolean = false

                // Only the first start reports success and turns on audioRunning. Starts after a
                // restart report nothing here.
                override fun onStarted() {
                    if (!initDone) {
                        initDone = true

                        callback.onSuccess()

                        audioRunning = true
                    }
                }

                override fun onAudioData(data: ShortArray) {
                    if (needsRestart) {
                        outbound?.onInputStarted()
                        needsRestart = false
                    }

                    if (audioRunning) {
                        source.processSamples(data)
                    } else {
                        val e = IllegalStateException("processAudioData, but audio input is not running")
                        CrashlyticsLogger.logException(e)
                    }
                }

                override fun onError() {
                    val e = CrashlyticsException("Microphone onAudioError, isInitComplete = $initDone", "Audio", null)
                    CrashlyticsLogger.logWithParams(e)

                    if (initDone) {
                        outbound?.onInputStopped()
                        needsRestart = true
                    } else {
                        callback.onError(Exception("Cannot init audio"))
                    }
                }

            }

        // If recording cannot start, the listener is removed so that no later callbacks reach the
        // failed attach.
        val isInit = AudioInput.getInstance().startRecording()
        if (!isInit) {
            CrashlyticsLogger.logException(Exception("isAudioInitFailed=true"))
            AudioInput.getInstance().listener = null
            callback.onError(Exception())
        }
    }

    /**
     * audioRunning is cleared first, so samples that arrive before the listener is removed are
     * only logged, not processed.
     */
    override fun detachInput(callback: AudioManagerCallback) {
        audioRunning = false
        AudioInput.getInstance().listener = null
        AudioInput.getInstance().stopRecording()
        callback.onSuccess()
    }

    /**
     * Only the two playback options change state. Every other option is ignored.
     */
    override fun applyOptions(option: AudioOptions) {
        when (option) {
            AudioOptions.PLAYBACK_SPEAKER -> {
                useSpeaker = true
            }
            AudioOptions.PLAYBACK_EARPIECE -> {
                useSpeaker = false
            }
            else -> {}
        }
    }

    /**
     * With enabled true, each output is marked paused and its pending handler work is dropped.
     * With enabled false, pending work is cleared and feedRunnable is posted once to resume
     * feeding. Outputs without a handler thread only get the paused flag.
     */
    @Synchronized
    override fun setInboundEnabled(enabled: Boolean) {
        for (audioOutput in outputs.values) {

            synchronized(audioOutput) {
                audioOutput.paused = enabled
                if (audioOutput.handlerThread != null) {
                    if (enabled) {
                        audioOutput.handler.removeCallbacksAndMessages(null)
                    } else {
                        audioOutput.handler.removeCallbacksAndMessages(null)
                        audioOutput.handler.post(audioOutput.feedRunnable)
                    }
                }
            }
        }

        // Do not use mic if app does not have any outbound audio lines
        outbound?.let {
            // The microphone stops while inbound is enabled and restarts when it is disabled, but
            // only when outbound reports output sources. The AudioInput lock keeps the isRecording
            // check and the start together.
            if (it.hasOutputSources()) {
                val audioInput = AudioInput.getInstance()
                synchronized(audioInput) {
                    if (enabled) {
                        audioInput.stopRecording()
                    } else {
                        if (!audioInput.isRecording) {
                            audioInput.startRecording()
                        }
                    }
                }
            }
        }
    }

    companion object
}
