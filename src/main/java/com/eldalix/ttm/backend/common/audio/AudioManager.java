/*
 * Singleton that sits between app code and a platform audio implementation. Requests go out
 * through platformInbound. Platform events come back through platformOutbound, which forwards them
 * to the listeners. The platform is given the single defaultInput, which fans each sample block
 * out to every registered input source. The platform microphone is started only when there are no
 * sources yet, and stopped when the last one is removed. Each output source gets its own platform
 * output channel and is tracked in outputSources. Result callbacks are posted through
 * PlatformThreading, and a null error means success.
 */
package com.eldalix.ttm.backend.common.audio;

import audiomanager.MicrophoneCompletion;
import audiomanager.OutputChannelDisposeCompletion;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.utils.AudioInputWarning;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class manages native audio input/output using internal {@link AudioManagerPlatformInbound} platform interface.
 *
 * This class notifies listeners.
 */
public class AudioManager {

    /**
     * Volatile, so the double-checked locking in getInstance publishes the reference to other
     * threads.
     */
    public static volatile AudioManager instance;

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(AudioManager.class, logLevel.level);

    /**
     * Values are passed unchanged to the platform through setAudioOptions.
     */
    public enum AudioOptions {
        ENABLE_VOICE_CANCELLATION,

        DISABLE_VOICE_CANCELLATION,

        START_ANDROID_IN_CALL,
        STOP_ANDROID_IN_CALL,
    }

    public AudioManagerPlatformInbound platformInbound;

    public final MulticastListener<AudioManagerListener> listeners = new MulticastListener<AudioManagerListener>();
    public final MulticastListener<AudioManagerMicrophoneConnectionListener> microphoneListeners = new MulticastListener<AudioManagerMicrophoneConnectionListener>();

    /**
     * A plain list, read and changed only inside synchronized methods.
     */
    public final ArrayList<OutputAudioSource> outputSources = new ArrayList<>();
    /**
     * Copy-on-write, so the audio thread can iterate in defaultInput while attach or detach change
     * the list, without a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<InputAudioSource> inputSources = new CopyOnWriteArrayList<>();
    public final AudioInputWarning audioInputWarning = new AudioInputWarning();

    /**
     * The only source handed to the platform. Each sample block is delivered to every current
     * input source in turn.
     */
    public final InputAudioSource defaultInput = samples -> {
        for (InputAudioSource source : inputSources) {
            source.onAudioSamples(samples);
        }
    };

    public final AudioManagerPlatformOutbound platformOutbound = new AudioManagerPlatformOutbound() {
        @Override
        public void onInputStarted() {
            listeners.dispatch(AudioManagerListener::onStatusChanged);
        }

        @Override
        public void onInputStopped() {
            listeners.dispatch(AudioManagerListener::onStatusChanged);
        }

        @Override
        public void onLostMicrophone(AudioInterruptionReason reason) {
            listeners.dispatch(listener -> listener.onAudioInterrupted(reason));
        }

        @Override
        public void onAudioInterruptionFinished() {
            listeners.dispatch(AudioManagerListener::onAudioResumed);
        }

        @Override
        public boolean isRecording() {
            // Reports recording whenever at least one input source is registered.
            return inputSources.size() > 0;
        }
    };

    /**
     * Builds the instance, takes the platform inbound from CommonPlatformClasses under that object's
     * lock, and registers the outbound callbacks once.
     */
    public static AudioManager getInstance() {
        if (instance == null) {
            synchronized (AudioManager.class) {
                if (instance == null) {
                    instance = new AudioManager();
                    // CommonPlatformClasses must already hold a non-null
                    // audioManagerPlatformInbound. Otherwise registering the outbound listener
                    // below throws a NullPointerException.
                    CommonPlatformClasses classes = CommonPlatformClasses.getInstance();
                    AudioManagerPlatformInbound inbound;
                    synchronized (classes) {
                        inbound = classes.audioManagerPlatformInbound;
                    }
                    instance.platformInbound = inbound;

                    // Registers the outbound callbacks only when the instance is first created, so
                    // platform events reach these listeners exactly once.
                    instance.platformInbound.setOutboundListener(instance.platformOutbound);
                }
            }
        }

        return instance;
    }

    /**
     * Attach microphone.
     */
    public synchronized void attachMicrophone(@Nonnull InputAudioSource source, @Nullable SimpleAudioManagerCallback resultCallback) {
        if (logLevel.isVerbose()) {
            logger.fine("attachMicrophone " + source);
        }

        // inputSources is not changed here. The source goes to the MicrophoneCompletion built with
        // it, which is also the callback that receives the result.
        MicrophoneCompletion completion = new MicrophoneCompletion(this, source, resultCallback, 1);

        // Only the first source starts the platform microphone. Later sources share the
        // defaultInput fan-out.
        if (inputSources.size() == 0) {
            // First input source activates platform
            platformInbound.attachMicrophone(defaultInput, new AudioManagerCallback() {
                @Override
                public void callOnFail(Exception e) {
                    listeners.dispatch(listener -> listener.onError(e));
                    notifyCallback(completion, e);
                }

                @Override
                public void callOnSuccess() {
                    notifyCallback(completion, null);
                }
            });
        } else {
            // added when input is already active, just complete
            completion.onError(null);
        }
    }

    /**
     * Create microphone audio output to the platform. This will reroute original microphone audio output
     * to passed audioSource.
     */
    public synchronized void createOutputChannel(@Nonnull OutputAudioSource audioSource, @Nullable SimpleAudioManagerCallback resultCallback) {
        if (logLevel.isVerbose()) {
            logger.fine("createOutputChannel " + audioSource);
        }

        // Throws IllegalStateException for an audio source that already has a channel.
        Preconditions.checkState(!outputSources.contains(audioSource),"Channel for this audio source already there!");

        // The source is added before the platform call, so a second create for it fails even while
        // the first is still pending.
        outputSources.add(audioSource);

        platformInbound.attachOutput(audioSource, new AudioManagerCallback() {
            @Override
            public void callOnFail(Exception e) {
                listeners.dispatch(listener -> listener.onError(e));
                notifyCallback(resultCallback, e);
            }

            @Override
            public void callOnSuccess() {
                notifyCallback(resultCallback, null);
            }
        });
    }

    /**
     * Dispose microphone audio output from the platform. Will be called after creating output channel.
     */
    public synchronized void disposeOutputChannel(@Nonnull OutputAudioSource audioSource, @Nullable SimpleAudioManagerCallback completion) {
        if (logLevel.isVerbose()) {
            logger.fine("disposeOutputChannel " + audioSource);
        }

        // Throws IllegalArgumentException when no channel was created for this source.
        Preconditions.checkArgument(outputSources.contains(audioSource));

        // The source is told playback ended before it is removed and before the platform detaches
        // its output.
        audioSource.onPlaybackEnd();

        outputSources.remove(audioSource);
        OutputChannelDisposeCompletion completionHandler = new OutputChannelDisposeCompletion(this, completion);
        platformInbound.detachOutput(audioSource, new AudioManagerCallback() {
            @Override
            public void callOnFail(Exception e) {
                listeners.dispatch(listener -> listener.onError(e));
                notifyCallback(completionHandler, e);
            }

            @Override
            public void callOnSuccess() {
                notifyCallback(completionHandler, null);
            }
        });
    }

    /**
     * Second names the parent station uses: start/stop open and close an output channel, detachInput
     * detaches a microphone source.
     */
    public void start(@Nonnull OutputAudioSource audioSource, @Nullable SimpleAudioManagerCallback resultCallback) {
        createOutputChannel(audioSource, resultCallback);
    }

    public void stop(@Nonnull OutputAudioSource audioSource, @Nullable SimpleAudioManagerCallback completion) {
        disposeOutputChannel(audioSource, completion);
    }

    public void detachInput(InputAudioSource audioSource, @Nullable SimpleAudioManagerCallback completion) {
        detachMicrophone(audioSource, completion);
    }

    public synchronized void detachMicrophone(InputAudioSource audioSource, @Nullable SimpleAudioManagerCallback completion) {
        if (logLevel.isVerbose()) {
            logger.fine("detachMicrophone " + audioSource);
        }

        MicrophoneCompletion completionHandler = new MicrophoneCompletion(this, audioSource, completion, 0);
        // Removing a source that is not registered changes nothing.
        inputSources.remove(audioSource);

        // The platform is stopped only when no sources remain. For example, with two sources, the
        // first detach completes at once and the second stops the microphone. An already empty
        // list also leads to a stop call.
        if (inputSources.size() == 0) {
            // last microphone, remove
            platformInbound.stopMicrophone(new AudioManagerCallback() {
                @Override
                public void callOnFail(Exception e) {
                    listeners.dispatch(listener -> listener.onError(e));
                    notifyCallback(completionHandler, e);
                }

                @Override
                public void callOnSuccess() {
                    notifyCallback(completionHandler, null);
                }
            });
        } else {
            completionHandler.onError(null);
        }
    }

    public interface AudioManagerCallback {
        void callOnSuccess();
        void callOnFail(Exception e);
    }

    /**
     * Posts the result through PlatformThreading rather than calling it inline. A null callback is
     * skipped.
     */
    public final void notifyCallback(@Nullable SimpleAudioManagerCallback resultCallback, @Nullable Exception e) {
        if (resultCallback != null) {
            PlatformThreading.post(() -> resultCallback.onError(e));
        }
    }

    public synchronized void setOptions(AudioOptions options) {
        platformInbound.setAudioOptions(options);
    }

    public void setPlatformEnabled(Boolean enabled) {
        // A null Boolean throws when it is unboxed. true resumes the outputs and false pauses
        // them.
        platformInbound.setOutputsPaused(!enabled);
    }
}
