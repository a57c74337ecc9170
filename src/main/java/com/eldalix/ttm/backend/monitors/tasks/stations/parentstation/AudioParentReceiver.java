package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.audio.AudioBufferType;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.audio.AudioManagerListener;
import com.eldalix.ttm.backend.app.audio.AudioTypes;
import com.eldalix.ttm.backend.app.audio.ParentStationAudioDataOutput;
import com.eldalix.ttm.backend.app.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.AutoChangeStateMachineWithObserver;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.EventState;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import audiolisteners.AudioDataListener2;
import audiolisteners.AudioVolumeForwarder;

import receiverevents.ReceiverEvent;

import statehandlers.AwakeSleepingHandler;

/**
 * Plays incoming audio packets and forwards volume and start/stop events to its listeners. Must be
 * released manually.
 */
public class AudioParentReceiver implements ManualRelease {

    static {
        TMLog.getLogger(AudioParentReceiver.class, LogLevel.INFO.value);
    }

    public VoiceState voiceState = VoiceState.SILENT;

    public final AutoChangeStateMachineWithObserver stateMachine;

    public final ParentStationAudioDataOutput audioDataOutput;

    public final CurrentThreadListener<AudioParentRecieverListener> listeners = new CurrentThreadListener<>();

    public final AudioManager audioManager = AudioManager.getInstance();

    public static final int DEFAULT_FLAGS = 0;

    public AudioParentReceiver(String encoding) {
        audioDataOutput = new ParentStationAudioDataOutput(encoding);

        stateMachine = new AutoChangeStateMachineWithObserver(
                0,
                0,
                700,
                EventState.LOW,
                new AwakeSleepingHandler(this),
                "awakeSleepingState");

        // Replace the pending listener instead while the output is notifying
        AudioDataListener2 audioDataListener = new AudioDataListener2(this);
        // Either branch overwrites whatever listener was already in that slot.
        SafeListener safeListener = audioDataOutput.listeners;
        if (safeListener.notifying) {
            safeListener.pending = audioDataListener;
        } else {
            safeListener.current = audioDataListener;
        }

        // Input volume follows the normal-volume producer, output volume the listening-volume
        // producer.
        inputVolumeListener = new AudioVolumeForwarder(this, 0);
        audioDataOutput.normalVolume.listeners.add(inputVolumeListener);

        outputVolumeListener = new AudioVolumeForwarder(this, 1);
        audioDataOutput.listeningVolume.listeners.add(outputVolumeListener);

        // audioManagerListener is declared below, but field initialisers run before the
        // constructor body, so it is already set here.
        audioManager.listeners.add(audioManagerListener);
    }

    /**
     * Start and stop are forwarded as receiver events; audio errors are not forwarded.
     */
    public AudioManagerListener audioManagerListener = new AudioManagerListener() {

        @Override
        public void onAudioStarted() {
            listeners.notifyListeners(ReceiverEvent.STARTED, false);
        }

        @Override
        public void onAudioStopped() {
            listeners.notifyListeners(ReceiverEvent.STOPPED, false);
        }

        @Override
        public void onAudioError(Exception e) {

        }
    };

    public AudioVolumeDataProducer.AudioVolumeListener inputVolumeListener;
    public AudioVolumeDataProducer.AudioVolumeListener outputVolumeListener;

    /**
     * The shared decodeBuffer requires calls not to overlap. Guava's EventBus delivers to this
     * subscriber one event at a time because the method lacks AllowConcurrentEvents.
     */
    @Subscribe
    public void processAudioPacket(Messages.AudioPacket audioPacket) {
        byte[] data = audioPacket.getData();
        // Packets flagged as listening use the listening path; every other packet plays as strong.
        AudioBufferType bufferType = audioPacket.isListening() ? AudioBufferType.LISTENING : AudioBufferType.STRONG;
        int decodedLength = audioDataOutput.decoder.decode(data, audioDataOutput.decodeBuffer);
        // Only the first decodedLength entries of the reused buffer are valid for this packet.
        audioDataOutput.audioOutput.play(audioDataOutput.decodeBuffer, decodedLength,
                bufferType == AudioBufferType.STRONG ? AudioTypes.STRONG : AudioTypes.LISTENING);
    }

    /**
     * Volume listeners are removed before the output they are attached to is released. Afterwards
     * the listener fields are null.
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
