/*
 * Connects the backend audio interface to Android. One shared AudioInput instance feeds microphone
 * samples to an InputAudioSource, and one AudioOutput per OutputAudioSource is kept in outputs.
 * Each operation reports its result through the AudioManagerCallback passed in. Microphone loss
 * and recovery are pushed to outboundListener, so setOutboundListener should run first or those
 * events are dropped. setAudioOptions only affects outputs created afterwards, because lowLatency
 * is read once in attachOutput.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import com.eldalix.android.ttmonitor.platform.platform_classes.audio.AudioDataListener
import com.eldalix.android.ttmonitor.platform.platform_classes.audio.AudioInput
import com.eldalix.android.ttmonitor.platform.platform_classes.audio.AudioOutput
import com.eldalix.ttm.backend.common.audio.InputAudioSource
import com.eldalix.ttm.backend.common.audio.AudioInterruptionReason
import com.eldalix.ttm.backend.common.audio.AudioManager
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformInbound
import com.eldalix.ttm.backend.common.audio.AudioManagerPlatformOutbound
import com.eldalix.ttm.backend.common.audio.OutputAudioSource
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger

class AndroidAudioManager : AudioManagerPlatformInbound {
    val outputs = HashMap<OutputAudioSource, AudioOutput>()

    @JvmField var outboundListener: AudioManagerPlatformOutbound? = null
    var lowLatency = false
    /**
     * Shared by every listener that attachMicrophone creates. It becomes true on the first
     * onAudioReady and false in stopMicrophone, and samples are forwarded only while it is true.
     */
    var isRecording = false

    override fun setOutboundListener(outboundListener: AudioManagerPlatformOutbound) {
        this.outboundListener = outboundListener
    }

    /**
     * Installs a fresh listener on the AudioInput singleton before starting it, so any earlier
     * listener is replaced. Success is reported later from onAudioReady, not when this method
     * returns.
     */
    override fun attachMicrophone(source: InputAudioSource, callback: AudioManager.AudioManagerCallback) {
        val audioDataListener = object : AudioDataListener {
            // Separates an error during start-up, which fails the callback, from an error after
            // start-up, which is reported as a lost microphone.
            var isInitComplete = false
            var audioInterrupted = false

            override fun onAudioData(samples: ShortArray) {
                // The first sample block after an error shows the microphone is back, so
                // outboundListener hears that the interruption ended once, before that block is
                // forwarded.
                if (audioInterrupted) {
                    outboundListener?.onAudioInterruptionFinished()
                    audioInterrupted = false
                }

                if (isRecording) {
                    source.onAudioSamples(samples)
                } else {
                    CrashlyticsLogger.dLog(IllegalStateException("processAudioData, but audio input is not running"))
                }
            }

            override fun onAudioReady() {
                // The guard makes repeated ready signals report success only once.
                if (!isInitComplete) {
                    isInitComplete = true
                    callback.callOnSuccess()
                    isRecording = true
                }
            }

            override fun onAudioError() {
                CrashlyticsLogger.logError(
                    CrashlyticsException(
                        "Microphone onAudioError, isInitComplete = $isInitComplete",
                        "Audio",
                        null
                    )
                )

                // After start-up the callback has already succeeded, so the loss goes to
                // outboundListener instead. The flag lets the next onAudioData report recovery.
                if (isInitComplete) {
                    outboundListener?.onLostMicrophone(AudioInterruptionReason.DEFAULT)
                    audioInterrupted = true
                } else {
                    callback.callOnFail(Exception("Cannot init audio"))
                }
            }
        }

        AudioInput.getInstance().audioDataListener = audioDataListener

        // If start returns false, the listener is removed so no later events reach this callback.
        val isAudioInitFailed = !AudioInput.getInstance().start()
        if (isAudioInitFailed) {
            CrashlyticsLogger.dLog(Exception("isAudioInitFailed=true"))
            AudioInput.getInstance().audioDataListener = null
            callback.callOnFail(Exception())
        }
    }

    @Synchronized
    override fun setOutputsPaused(paused: Boolean) {
        // Each output's own monitor is held while isPaused and its handler queue change together.
        for ((_, audioOutput) in outputs) {
            synchronized(audioOutput) {
                audioOutput.isPaused = paused
                // Outputs with no pending audio only get the flag, because no playback needs to be
                // stopped or resumed.
                if (audioOutput.pendingAudio != null) {
                    if (paused) {
                        audioOutput.handler.removeCallbacksAndMessages(null)
                    } else {
                        // Clearing the queue before posting leaves exactly one queued
                        // playbackRunnable, even if resume is called twice.
                        audioOutput.handler.removeCallbacksAndMessages(null)
                        audioOutput.handler.post(audioOutput.playbackRunnable)
                    }
                }
            }
        }

        // The microphone is only paused together with the outputs while recording
        if (outboundListener != null && outboundListener!!.isRecording()) {
            AudioInput.getInstance().setPaused(paused)
        }
    }

    override fun setVolume(outputAudioSource: OutputAudioSource, volume: Double) {
        val audioOutput = outputs[outputAudioSource]
        if (audioOutput != null) {
            // Double volume is narrowed to Float for AudioTrack. An unknown source is not changed.
            audioOutput.audioTrack.setVolume(volume.toFloat())
        } else {
            outputAudioSource.getName()
        }
    }

    @Synchronized
    override fun attachOutput(outputAudioSource: OutputAudioSource, callback: AudioManager.AudioManagerCallback) {
        outputAudioSource.getName()

        // lowLatency is captured here, so a later setAudioOptions does not change this output.
        val audioOutput = AudioOutput(outputAudioSource, lowLatency)
        val isStarted = audioOutput.start()
        // The output is stored even when start fails, so detachOutput can still release it.
        outputs[outputAudioSource] = audioOutput
        if (isStarted) {
            callback.callOnSuccess()
        } else {
            outputAudioSource.getName()
            callback.callOnFail(Exception())
        }
    }

    override fun setAudioOptions(options: AudioManager.AudioOptions) {
        // Only ordinals 2 and 3 change lowLatency. Any other option leaves the current value in
        // place.
        when (options.ordinal) {
            2 -> lowLatency = true
            3 -> lowLatency = false
        }
    }

    @Synchronized
    override fun detachOutput(outputAudioSource: OutputAudioSource, callback: AudioManager.AudioManagerCallback) {
        outputAudioSource.getName()
        val audioOutput = outputs[outputAudioSource]
        if (audioOutput != null) {
            audioOutput.release()
        }
        // Removal and success happen whether or not the source was attached, so detaching twice
        // still succeeds.
        outputs.remove(outputAudioSource)

        callback.callOnSuccess()
    }

    override fun stopMicrophone(callback: AudioManager.AudioManagerCallback) {
        // Cleared before the listener is detached, so a block already in flight is logged instead
        // of forwarded.
        isRecording = false
        AudioInput.getInstance().audioDataListener = null
        AudioInput.getInstance().stop()

        callback.callOnSuccess()
    }
}
