/*
 * Streams the parent's microphone to the baby station while push to talk is on and reports its
 * volume to listeners. The constructor builds a volume producer, an encoder created reflectively
 * from CommonPlatformClasses, an encoding buffer, compressed packet buffers and a
 * MicrophoneAudioSource. It then wires PushToTalkAudioSink instances to the encoding buffer and
 * compressed buffers and a volume listener to the producer. startPushToTalk and stopPushToTalk
 * lock the instance and use the talking flag so repeated calls do nothing, attaching or detaching
 * the microphone through AudioManager. Direct-connection changes are forwarded to the compressed
 * buffers, and release() stops talking before releasing every part.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.AudioInputEncodingBuffer;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.core.callbacks.Callbacks;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.CompressedAudioBuffersForPacket;

import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Internally used to handle Push To Talk functionality of PS.
 * Encodes the microphone audio input and measures its volume.
 */
public class PushToTalkFunctionality implements DirectConnectionStateObserver, ManualRelease {
    public static final Logger logger = TMLog.getLogger(PushToTalkFunctionality.class, LogLevel.DEBUG.level);

    public final AudioManager audioManager = AudioManager.getInstance();

    /**
     * The same source object is given to AudioManager both to attach and to detach, and release()
     * sets it to null.
     */
    public MicrophoneAudioSource audioListener;
    public final AudioVolumeDataProducer volumeProducer;
    // Compression and sending.
    public final AudioInputEncodingBuffer encodingBuffer;
    public final CompressedAudioBuffersForPacket compressedBuffers;

    /**
     * Kept in a field so release() can remove exactly this listener from the producer.
     */
    public AudioVolumeDataProducer.AudioVolumeListener volumeListener;

    /**
     * Becomes EMPTY in release().
     */
    public OptionalValue<CommunicationProvider> provider;

    /**
     * Read and written only while holding this object's lock, in the two synchronized methods and
     * the attach callback, so a start and a stop cannot interleave their checks.
     */
    public boolean talking = false;


    // =================================================================================
    // External API
    // =================================================================================

    public interface PushToTalkListener {
        void onVolumeChanged(double volume);
    }

    /**
     * Released in release() after talking has been stopped.
     */
    public final WeakMainThreadListener<PushToTalkListener>
        listeners = new WeakMainThreadListener<>();


    // =================================================================================
    // Constructor and lifecycle management
    // =================================================================================

    public PushToTalkFunctionality(CommunicationProvider provider) {
        volumeProducer = new AudioVolumeDataProducer(
            300,
            700,
            12.0F,
            "ptt"
        );
        CommonPlatformClasses classes = CommonPlatformClasses.getInstance();
        AudioInputEncodingBuffer.Encoder encoder;
        // The encoder class is created reflectively. Any failure becomes a RuntimeException with
        // the original cause, and the constructor fails.
        try {
            // Class.newInstance needs an accessible no-argument constructor on the configured
            // encoder class.
            encoder = classes.encoderClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        encodingBuffer = new AudioInputEncodingBuffer(
            encoder,
            false
        );
        compressedBuffers = new CompressedAudioBuffersForPacket();
        audioListener = new MicrophoneAudioSource(this);

        this.provider = new OptionalValue<>(provider);

        // wiring
        encodingBuffer.dataProcessor = new PushToTalkAudioSink(this);
        // Both the encoding buffer's output and the compressed buffers' output go to
        // PushToTalkAudioSink instances bound to this object.
        compressedBuffers.listener = new PushToTalkAudioSink(this);

        volumeListener = new PushToTalkVolumeListener(this, 2);
        volumeProducer.listeners.add(volumeListener);
    }

    @Override
    public final void release() {
        // Runs first so the microphone is detached while the buffers still exist; when not talking
        // it only calls back with null.
        stopPushToTalk(null);

        listeners.release();

        // The listener is removed before the producer is released.
        volumeProducer.listeners.remove(volumeListener);
        volumeProducer.release();
        encodingBuffer.release();
        compressedBuffers.release();

        audioListener = null;
        volumeListener = null;
        provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }

    /**
     * Starts push to talk: the microphone is attached and its sound, encoded, goes to the baby
     * station; the volume producer measures it. The callback gets null once the microphone runs,
     * or the error (and talking stays off).
     */
    @ObjectiveCName("startPushToTalk")
    public final synchronized void startPushToTalk(@Nullable ErrorCallback callback) {
        // Already talking: report success at once without attaching the microphone a second time.
        if (talking) {
            Callbacks.call(callback, null);
            return;
        }
        // The flag and producer change before the attach result is known, so a second start made
        // during the attach returns success even if that attach later fails.
        talking = true;
        volumeProducer.start();
        audioManager.attachMicrophone(audioListener, e -> {
            // On failure the flag and producer are reset under the same lock that the synchronized
            // methods use, because this callback runs outside startPushToTalk's lock.
            if (e != null) {
                logger.severe("Cannot attach microphone! " + e);
                synchronized (PushToTalkFunctionality.this) {
                    talking = false;
                    volumeProducer.stop();
                }
            }
            // The caller gets null on success or the attach error.
            Callbacks.call(callback, e);
        });
    }

    /**
     * Stops push to talk and detaches the microphone.
     */
    @ObjectiveCName("stopPushToTalk")
    public final synchronized void stopPushToTalk(@Nullable ErrorCallback callback) {
        // Not talking: report success without touching the microphone.
        if (!talking) {
            Callbacks.call(callback, null);
            return;
        }

        // The flag clears and the volume stops before detaching finishes; the caller's callback is
        // handed to MicrophoneDetachCallback, which gets the detach result.
        talking = false;
        volumeProducer.stop();

        audioManager.detachInput(
            audioListener,
            new MicrophoneDetachCallback(this, callback, 0)
        );
    }

    @Override
    public final void onConnectionChanged(boolean isDirectConnectionUsed) {
        // Only the compressed buffers react to the connection type.
        compressedBuffers.onConnectionChanged(isDirectConnectionUsed);
    }

    /**
     * Second name the session calls when its WebRTC connection changes.
     */
    public final void onWebRtcConnectionChanged(boolean isConnected) {
        onConnectionChanged(isConnected);
    }
}
