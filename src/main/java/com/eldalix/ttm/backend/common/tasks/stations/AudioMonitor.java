/*
 * Drives the microphone audio source for a sending station and forwards its output to
 * SenderAudioListeners. The monitor moves OFF → ONLY_CHECK_AUDIO → MONITORING and back, and each
 * transition method checks the expected state first. SOUND data pushes HIGH into a state machine,
 * whose changes become NOISY or SILENT voice states. Listeners hear about these only while
 * MONITORING and only when the state differs from the last one. Audio manager errors and
 * interruptions are relayed to the same listeners.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.audio.AudioInterruptionReason;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.AudioManagerListener;
import com.eldalix.ttm.backend.common.audio.AudioTypes;
import com.eldalix.ttm.backend.common.audio.SenderStationAudioSource;
import com.eldalix.ttm.backend.common.audio.SenderStationAudioSourceListener;
import com.eldalix.ttm.backend.common.audio.utils.AudioInputWarning;
import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.callbacks.Callbacks;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.stateprocessor.AutoChangeStateMachineWithObserver;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AudioMonitor implements SenderStationAudioSourceListener, ManualRelease {

    public static final LogLevel logLevel = LogLevel.INFO;
    public static final Logger logger = TMLog.getLogger(AudioMonitor.class, logLevel.level);

    public enum MonitorState {
        OFF,
        ONLY_CHECK_AUDIO,
        MONITORING
    }

    /**
     * The transition methods check this with Preconditions.checkState, so calling them in the
     * wrong order throws IllegalStateException.
     */
    public MonitorState monitorState = MonitorState.OFF;

    public final AudioManager audioManager = AudioManager.getInstance();

    public final SenderStationAudioSource audioSource = new SenderStationAudioSource();

    /**
     * release releases these listeners and then sets the field to null.
     */
    public CurrentThreadListener<SenderAudioListener> listeners = new CurrentThreadListener<>();

    /**
     * onAudioData pushes HIGH into this machine. Its observer, onAudioEventStateChanged, turns
     * each state change into a voice state.
     */
    public final AutoChangeStateMachineWithObserver stateMachine = new AutoChangeStateMachineWithObserver(
            2_000, 500L, this::onAudioEventStateChanged, "awakeSleepingEvent"
    );

    public AudioManagerListener audioManagerListener;

    /**
     * Null until the first accepted setVoiceState call. New values are compared with it to drop
     * repeats.
     */
    public VoiceState voiceState;

    public AudioMonitor() {
        this.audioManagerListener = new AudioManagerListener() {
            // Set by onAudioInterrupted and cleared by onAudioResumed. While set, input warnings
            // are ignored.
            public boolean interrupted = false;

            @Override
            public final void onStatusChanged() {
                CommonConfiguration.getInstance();
            }

            @Override
            public final void onError(Exception ex) {
                listeners.dispatch(listener -> listener.onError(ex));
            }

            @Override
            public final void onInputWarning(AudioInputWarning.AudioInputWarningType warningType) {
                logger.warning("Audio input warning!");

                // For example, a ZERO_VOLUME warning while the app is in the background, or during
                // an interruption, is only logged by the line above and not recorded.
                if (!AppFocus.getInstance().state.isActive() || interrupted) {
                    return;
                }

                // Only these two warning types are recorded as non-fatal reports. Any other type
                // is only logged.
                if (warningType == AudioInputWarning.AudioInputWarningType.ZERO_VOLUME) {
                    CrashlyticsLogger.recordException(new CrashlyticsException("Zero volume", "audioManager", null));
                    logger.warning("Zero volume detected!");
                } else if (warningType == AudioInputWarning.AudioInputWarningType.NO_AUDIO_DATA_COMING) {
                    CrashlyticsLogger.recordException(new CrashlyticsException("No audio coming", "audioManager", null));
                    logger.warning("No audio is coming detected!");
                }

                CommonConfiguration.getInstance();
            }

            @Override
            public final void onAudioInterrupted(@Nonnull AudioInterruptionReason reason) {
                this.interrupted = true;
                listeners.dispatch(listener -> listener.onAudioInterrupted(reason));
            }

            @Override
            public final void onAudioResumed() {
                // Listeners are told about the resume before the flag clears, so a warning raised
                // from inside a listener is still ignored.
                listeners.dispatch(SenderAudioListener::onAudioResumed);
                this.interrupted = false;
            }
        };

        // The monitor registers with the manager's listeners and becomes the source's listener, so
        // samples, data and volume from the source arrive at the methods below.
        audioManager.listeners.addListener(audioManagerListener);
        audioSource.listener = this;
    }

    @Override
    public final void onAudioSamples(short[] samples, boolean isEndData) {
        // isEndData is not forwarded, because SenderAudioListener.onAudioSamples takes only the
        // samples.
        listeners.dispatch((listener) -> listener.onAudioSamples(samples));
    }

    @Override
    public final void onAudioData(int senderId, RangeContainer.DataType dataType, boolean isEndData, byte[] buffer) {
        listeners.dispatch(listener -> listener.onAudioData(senderId, dataType, isEndData, buffer));
        // Only SOUND data pushes HIGH into the state machine. Other data types are forwarded to
        // listeners but push no state.
        if (dataType == AudioTypes.SOUND) {
            stateMachine.pushState(EventState.HIGH);
        }
    }

    @Override
    public final void onVolumeChanged(double noiseMeterVolume) {
        listeners.dispatch(listener -> listener.onVolumeChanged(noiseMeterVolume));
    }

    public final void setSensitivityCorrection(float sliderValue) {
        AudioVolumeDataProducer producer = audioSource.volumeProducer;
        double correction = sliderValue;
        // The slider value is widened to double and must lie in [-1, 1], otherwise
        // IllegalStateException is thrown. For example, 0.5 stores 10.0, -1 stores -20.0, and 1.5
        // throws.
        Preconditions.checkState(correction >= -1.0 && correction <= 1.0, "Invalid sensitivity correction value. Value must be >= -1 and <= 1.");
        producer.sensitivityCorrection = correction * 20.0;
    }

    private void onAudioEventStateChanged(EventState newState) {
        // HIGH maps to NOISY and any other state to SILENT. setVoiceState then drops the result
        // unless MONITORING.
        setVoiceState(newState == EventState.HIGH ? VoiceState.NOISY : VoiceState.SILENT);
    }

    public final void start(@Nullable ErrorCallback callback) {
        if (logLevel.isEnabled()) {
            logger.fine("start - monitor state: " + monitorState);
        }
        // Allowed only from OFF. The microphone is attached with an AudioErrorCallback created
        // with this monitor, the caller's callback and 0.
        Preconditions.checkState(monitorState == MonitorState.OFF);
        audioManager.attachMicrophone(audioSource, new AudioErrorCallback(this, callback, 0));
        // The noise meter's volume is computed by the producer's timer while the microphone is on.
        audioSource.volumeProducer.start();
    }

    public final void startMonitoring(SimpleCallback callback) {
        // The state becomes MONITORING before setVoiceState(SILENT), because setVoiceState ignores
        // calls in any other state. The callback runs synchronously and is dereferenced directly.
        Preconditions.checkState(monitorState == MonitorState.ONLY_CHECK_AUDIO, "Monitor state should be " + MonitorState.ONLY_CHECK_AUDIO + " but is " + monitorState);
        monitorState = MonitorState.MONITORING;
        stateMachine.resetTimestamps();
        setVoiceState(VoiceState.SILENT);
        audioSource.paused = false;
        callback.onDone();
    }

    public final void stopAudioCheck(ErrorCallback callback) {
        // The volume producer is stopped before the microphone is detached, mirroring start in
        // reverse.
        Preconditions.checkState(monitorState == MonitorState.ONLY_CHECK_AUDIO, "Monitor state should be " + MonitorState.ONLY_CHECK_AUDIO + " but is " + monitorState);
        monitorState = MonitorState.OFF;
        audioSource.volumeProducer.stop();
        audioManager.detachMicrophone(audioSource, new AudioErrorCallback(this, callback, 1));
    }

    public final void stopMonitoring(SimpleCallback callback) {
        Preconditions.checkState(monitorState == MonitorState.MONITORING, "Monitor state should be " + MonitorState.MONITORING + " but is " + monitorState);
        // UNDEFINED is sent while still MONITORING, so listeners receive it; after the state
        // change below it would be dropped.
        setVoiceState(VoiceState.UNDEFINED);
        monitorState = MonitorState.ONLY_CHECK_AUDIO;
        audioSource.paused = true;
        stateMachine.resetTimestamps();
        Callbacks.call(callback);
    }

    public final void setVoiceState(VoiceState voiceState) {
        // Calls outside MONITORING and repeats are ignored; for example, SILENT followed by SILENT
        // notifies listeners once. Listeners are notified before the field is updated.
        if (monitorState != MonitorState.MONITORING || voiceState == this.voiceState) {
            return;
        }

        listeners.dispatch(listener -> listener.onVoiceStateChanged(voiceState));
        this.voiceState = voiceState;
    }

    public final void stop(ErrorCallback callback) {
        logger.info("stop - monitor state: " + monitorState);
        if (logLevel.isEnabled()) {
            logger.fine("stop - monitor state: " + monitorState);
        }
        // From MONITORING, stopAudioCheck runs as stopMonitoring's callback, so the state steps
        // MONITORING → ONLY_CHECK_AUDIO → OFF. Calling stop from OFF throws in stopAudioCheck's
        // check.
        if (monitorState == MonitorState.MONITORING) {
            stopMonitoring(() -> stopAudioCheck(callback));
        } else {
            stopAudioCheck(callback);
        }
    }

    @Override
    public final void release() {
        // The manager listener is removed first, so no more manager callbacks arrive while the
        // source, state machine and listeners are released.
        AudioManagerListener listenerToBeRemoved = audioManagerListener;
        audioManager.listeners.removeListener(listenerToBeRemoved);

        audioSource.release();
        stateMachine.release();

        listeners.release();
        listeners = null;

        audioManagerListener = null;
    }

}
