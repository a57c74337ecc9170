/*
 * Runs push-to-talk from the parent station. Audio from audioSource is encoded by encodingBuffer
 * and grouped by compressedBuffers, while volumeProducer measures its level. The constructor wires
 * PushToTalkDataHandler instances into both buffers and a PushToTalkVolumeListener into the volume
 * producer. The transmitting flag gates stopPushToTalk, which stops volume measurement and
 * detaches the microphone. Release stops transmitting first, then releases the listeners, the
 * volume producer and both buffers.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.audio.AudioInputEncodingBuffer;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.audio.InputAudioSource;
import com.eldalix.ttm.backend.app.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.CompressedAudioBuffersForPacket;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import audio.PushToTalkAudioSource;
import audio.PushToTalkVolumeListener;

import callbacks.PushToTalkDataHandler;
import callbacks.PushToTalkStopHandler;

public class PushToTalkFunctionality implements DirectConnectionStateObserver, ManualRelease {
    public static final Logger logger = TMLog.getLogger(
            PushToTalkFunctionality.class,
            LogLevel.info.level
    );

    /**
     * Set false by stopPushToTalk before the microphone is detached; while it is false, a stop
     * call returns at once.
     */
    public boolean transmitting = false;
    
    @Nonnull
    public final WeakMainThreadListener<PushToTalkListener> listeners = new WeakMainThreadListener<>();

    @Nonnull
    public final AudioManager audioManager = AudioManager.getInstance();

    @Nonnull
    public final AudioVolumeDataProducer volumeProducer = new AudioVolumeDataProducer(300, 700, 12f, "ptt");
    @Nonnull
    public final AudioInputEncodingBuffer encodingBuffer = new AudioInputEncodingBuffer(
            PlatformClasses.getInstance().createEncoder(),
            false
    );
    
    @Nonnull
    public final CompressedAudioBuffersForPacket compressedBuffers = new CompressedAudioBuffersForPacket();

    public InputAudioSource audioSource = new PushToTalkAudioSource(this);

    @Nonnull
    public OptionalValue<CommunicationProvider> provider;

    public AudioVolumeDataProducer.AudioVolumeListener volumeListener;

    public PushToTalkFunctionality(@Nonnull final CommunicationProvider provider) {
        this.provider = new OptionalValue<>(provider);
        
        // Two instances of one handler class, distinguished by the second argument, receive
        // encoder output and completed compressed buffers respectively.
        encodingBuffer.dataProcessor = new PushToTalkDataHandler(this, 0);
        compressedBuffers.listener = new PushToTalkDataHandler(this, 1);
        volumeListener = new PushToTalkVolumeListener(this); 
        volumeProducer.listeners.addListener(volumeListener);
    }

    @ObjectiveCName("stopPushToTalk:")
    public synchronized void stopPushToTalk(@Nullable ErrorCallback finishCallback) {
        if (!transmitting) {
            if (finishCallback != null) {
                finishCallback.onError(null);
            }
            return;
        }
        
        transmitting = false;
        
        volumeProducer.stop();
        audioManager.detachMicrophone(audioSource, new PushToTalkStopHandler(this, finishCallback, 1));
    }
    

    @Override
    public void onConnectionChanged(boolean state) {
        // Connection changes are only forwarded to the compressed buffers; transmitting is not
        // affected here.
        compressedBuffers.onConnectionChanged(state);
    }

    @Override
    public void release() {
        // Stopping first requests the microphone detach while the buffers and producer still
        // exist; the volume listener is removed before the producer is released.
        stopPushToTalk(null);

        listeners.release();
        volumeProducer.listeners.removeListener(volumeListener);
        volumeProducer.release();
        encodingBuffer.release();
        compressedBuffers.release();
        audioSource = null;
        volumeListener = null;
        provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }
    

    public interface PushToTalkListener {
        void onVolumeLevel(double volumeLevel);
    }

}
