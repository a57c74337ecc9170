package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.common.audio.utils.CircularShortBufferWithDelay;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.stateprocessor.InternalEventState;
import com.eldalix.ttm.backend.common.core.stateprocessor.StateMachineWithObserver;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

import static com.eldalix.ttm.backend.common.core.stateprocessor.InternalEventState.HIGH;
import static com.eldalix.ttm.backend.common.core.stateprocessor.InternalEventState.LOW;
import static com.eldalix.ttm.backend.common.core.stateprocessor.InternalEventState.MAY_GO_HIGH;
import static com.eldalix.ttm.backend.common.core.stateprocessor.InternalEventState.MAY_GO_LOW;

/**
 * Passes every input block straight to the listener and, after a fixed delay, into the encoder at
 * a quality chosen by the low/high state machine.
 */
public class SenderStationAudioSource implements InputAudioSource, ManualRelease {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(SenderStationAudioSource.class, logLevel.level);

    public final AudioManager audioManager = AudioManager.getInstance();
    public final StateMachineWithObserver stateMachine;
    public final AudioVolumeDataProducer volumeProducer = new AudioVolumeDataProducer(300, 700, 0F, "AudioVolumeDataProducer");

    public final CircularShortBufferWithDelay delayBuffer = new CircularShortBufferWithDelay(48000, 50);
    /**
     * Sized to the whole delay buffer so a single read never needs more room.
     */
    public final short[] delayedSamples = new short[delayBuffer.bufferSize];
    public final AudioInputEncodingBuffer encodingBuffer;

    /**
     * While this stays true, samples only pile up in delayBuffer; nothing is read out or encoded.
     */
    public boolean paused = true;
    public boolean delayedOutput = false;
    /**
     * Whether the station last asked the platform to switch voice cancellation off.
     */
    public boolean voiceCancellationDisabled = false;

    public SenderStationAudioSourceListener listener;

    public AudioVolumeDataProducer.AudioVolumeListener volumeListener = volume -> {
        if (listener != null) listener.onVolumeChanged(volume);
    };

    public boolean released = false;

    public SenderStationAudioSource() {
        encodingBuffer = new AudioInputEncodingBuffer(CommonPlatformClasses.getInstance().createEncoder(), true);
        encodingBuffer.dataProcessor =
                (data, codecType, source, length, finished, types) -> {
                    if (listener != null) listener.onAudioData(length, types, finished, data);
                };

        stateMachine = new StateMachineWithObserver(0, 2000, null, "lowHighAudioSource");
        volumeProducer.listeners.addListener(volumeListener);
    }

    @Override
    public void onAudioSamples(short[] samples) {
        if (released) return;

        // Volume above this threshold counts as a HIGH event for the state machine.
        boolean isHigh = volumeProducer.computeVolume(samples) > 0.2857142857142857;

        synchronized (delayBuffer) {
            delayBuffer.writeShorts(samples, samples.length);
        }
        // Requires a listener; unlike the other callbacks this call is not null-checked.
        listener.onAudioSamples(samples, isHigh);

        if (!paused) {
            //Transfer samples from delay buffer
            int delayedLength;
            synchronized (delayBuffer) {
                int availableLength = delayBuffer.available();
                int delaySamples = delayBuffer.delaySamples;
                // Keeps delaySamples in the buffer, e.g. 3000 available with a 2400 delay reads
                // 600; less than the delay reads 0.
                int requestedLength = Math.max(availableLength - delaySamples, 0);
                delayedLength = delayBuffer.readShorts(delayedSamples, requestedLength);
            }

            // States before and after the event are compared to spot transitions; branch order
            // matters because several paths end in LOW.
            InternalEventState lastStateInternal = stateMachine.configuration.currentState;

            EventState wantedState = isHigh ? EventState.HIGH : EventState.LOW;
            stateMachine.pushState(wantedState);

            InternalEventState newStateInternal = stateMachine.configuration.currentState;

            // A rise that fell back before confirming: background quality if delayedOutput,
            // otherwise pending unencoded samples are dropped.
            if (lastStateInternal == MAY_GO_HIGH && newStateInternal == LOW) {
                if (delayedOutput) {
                    encodingBuffer.write(delayedSamples, delayedLength, AudioTypes.MIN_ENCODING_BACKGROUND);
                } else {
                    encodingBuffer.buffer.clear();
                }
            } else if (newStateInternal == MAY_GO_HIGH || newStateInternal == HIGH) {
                encodingBuffer.write(delayedSamples, delayedLength, AudioTypes.MIN_ENCODING_HIGH_QUALITY);
            } else if (newStateInternal == MAY_GO_LOW || newStateInternal == MAY_GO_LOW) {
                encodingBuffer.write(delayedSamples, delayedLength, AudioTypes.MIN_ENCODING_HIGH_QUALITY);
            } else if (lastStateInternal == MAY_GO_LOW && newStateInternal == LOW) {
                if (delayedOutput) {
                    encodingBuffer.write(delayedSamples, delayedLength, AudioTypes.MIN_ENCODING_BACKGROUND);
                } else {
                    encodingBuffer.flush();
                }
            } else {
                // Steady LOW: audio is encoded only when delayedOutput is on.
                if (delayedOutput) {
                    encodingBuffer.write(delayedSamples, delayedLength, AudioTypes.MIN_ENCODING_BACKGROUND);
                } else {
                    if (logLevel.isVerbose()) logger.finest("No additional processing");
                }
            }
        }
    }

    @Override
    public void release() {
        // Set first so processSamples stops before its parts are released.
        released = true;
        encodingBuffer.release();
        volumeProducer.listeners.removeListener(volumeListener);
        volumeProducer.release();
        stateMachine.release();
        listener = null;
        volumeListener = null;
    }
}
