/*
 * Receives audio packets for the parent station, decodes them and writes the result into the
 * output's shared buffer. It forwards volume levels and audio interruption events to its own
 * listeners. The constructor wires the output's voice and volume listeners and registers with the
 * AudioManager singleton. release undoes that registration in reverse and must be called, because
 * the singleton otherwise keeps a reference to this receiver.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.audio.AudioInterruptionReason;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.AudioManagerListener;
import com.eldalix.ttm.backend.common.audio.AudioTypes;
import com.eldalix.ttm.backend.common.audio.utils.AudioInputWarning;
import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.stateprocessor.AutoChangeStateMachineWithObserver;
import com.eldalix.ttm.backend.common.core.stateprocessor.EventState;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState;

import audiolisteners.StrongVoiceListener;
import audiolisteners.AudioVolumeForwarder;

import statehandlers.AwakeSleepingHandler;

public class AudioParentReceiver implements ManualRelease {

    static {
        TMLog.getLogger(AudioParentReceiver.class, LogLevel.INFO.level);
    }

    /**
     * Starts as SILENT before any voice is detected.
     */
    public VoiceState voiceState = VoiceState.SILENT;

    /**
     * Drives the awake and sleeping states through an AwakeSleepingHandler bound to this receiver,
     * starting from EventState.LOW.
     */
    public final AutoChangeStateMachineWithObserver stateMachine;

    public final ParentStationAudioDataOutput audioDataOutput;

    public final CurrentThreadListener<AudioParentRecieverListener> listeners = new CurrentThreadListener<>();

    public final AudioManager audioManager = AudioManager.getInstance();
    /**
     * Second names the session uses: the output it plays (state) and the manager that plays it
     * (player.start/stop open and close the output channel).
     */
    public final ParentStationAudioDataOutput state;
    public final AudioManager player = audioManager;

    public static final int DEFAULT_FLAGS = 0;

    /**
     * The encoding selects the decoder of the output created here, and every listener below is
     * attached to that output.
     */
    public AudioParentReceiver(String encoding) {
        audioDataOutput = new ParentStationAudioDataOutput(encoding);
        state = audioDataOutput;

        stateMachine = new AutoChangeStateMachineWithObserver(
                0,
                0,
                700,
                EventState.LOW,
                new AwakeSleepingHandler(this),
                "awakeSleepingState");

        // Replace the pending listener instead while the output is notifying
        StrongVoiceListener strongVoiceListener = new StrongVoiceListener(this);
        audioDataOutput.listeners.addListener(strongVoiceListener);

        // The normal-volume forwarder is built with 0, and the listening-volume forwarder below
        // uses 1.
        inputVolumeListener = new AudioVolumeForwarder(this, 0);
        audioDataOutput.normalVolume.listeners.add(inputVolumeListener);

        outputVolumeListener = new AudioVolumeForwarder(this, 1);
        audioDataOutput.listeningVolume.listeners.add(outputVolumeListener);

        // Instance field initializers run before the constructor body, so audioManagerListener is
        // already set when it is added here.
        audioManager.listeners.add(audioManagerListener);
    }

    /**
     * Only resume and interruption events are forwarded, and the interruption reason is dropped.
     */
    public AudioManagerListener audioManagerListener = new AudioManagerListener() {

        @Override
        public void onAudioResumed() {
            listeners.notifyListeners(AudioParentRecieverListener::onAudioResumed);
        }

        @Override
        public void onAudioInterrupted(AudioInterruptionReason reason) {
            listeners.notifyListeners(AudioParentRecieverListener::onAudioInterrupted);
        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onStatusChanged() {
        }

        @Override
        public void onInputWarning(AudioInputWarning.AudioInputWarningType warningType) {
        }
    };

    public AudioVolumeDataProducer.AudioVolumeListener inputVolumeListener;
    public AudioVolumeDataProducer.AudioVolumeListener outputVolumeListener;

    /**
     * Invoked through the Guava EventBus for every audio packet posted to a bus this receiver is
     * registered with.
     */
    @Subscribe
    public void processAudioPacket(CommonMessages.AudioPacket audioPacket) {
        byte[] data = audioPacket.getData();
        // Packets marked as listening are stored as HEADER_DATA, and all others as VOICE.
        RangeContainer.DataType bufferType = audioPacket.isListening() ? AudioTypes.HEADER_DATA : AudioTypes.VOICE;
        // The decoder fills tempBuffer and returns the number of valid bytes, and only that many
        // are written.
        int decodedLength = audioDataOutput.decoder.decode(data, audioDataOutput.tempBuffer);
        // The buffer is locked because it is written here and read by the output.
        synchronized (audioDataOutput.audioBuffer) {
            audioDataOutput.audioBuffer.write(audioDataOutput.tempBuffer, decodedLength, bufferType);
        }
    }

    /**
     * Volume listeners are detached before the output is released, then the state machine and the
     * listener list are released. The manager registration is removed last, and the fields are
     * cleared so nothing keeps the listeners alive.
     */
    @Override
    public void release() {
        audioDataOutput.normalVolume.listeners.remove(inputVolumeListener);
        audioDataOutput.listeningVolume.listeners.remove(outputVolumeListener);

        audioDataOutput.release();

        stateMachine.release();

        listeners.release();

        audioManager.listeners.remove(audioManagerListener);

        audioManagerListener = null;
        inputVolumeListener = null;
        outputVolumeListener = null;
    }
}
