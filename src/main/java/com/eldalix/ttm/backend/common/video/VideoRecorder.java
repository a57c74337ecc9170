/*
 * Records video through a platform recorder, created by reflection from the class registered in
 * CommonPlatformClasses. Audio collects in a 4096-short circular buffer and is drained in
 * 512-sample chunks through a Speex preprocessor into the platform's writeSamples.
 * stopIfLimitReached stops the recording once the platform duration reaches maxSize and reports
 * the outcome to listeners. stop flushes the remaining audio, stops the platform recorder, sends
 * any unread bytes of the recording file as onData, closes and drops the stream, deletes the file
 * and calls the given callback.
 */
package com.eldalix.ttm.backend.common.video;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.audio.speexdsp.SpeexPreprocessor;
import com.eldalix.ttm.backend.common.audio.utils.CircularShortBuffer;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class VideoRecorder implements ManualRelease {

    public static final LogLevel LOG_LEVEL = LogLevel.info;
    public static final Logger LOGGER = TMLog.getLogger(VideoRecorder.class, LOG_LEVEL.level);

    public final VideoRecorderPlatformInbound platformInbound;

    public final CurrentThreadListener<VideoRecorderListener> listeners = new CurrentThreadListener<>();

    /**
     * processChunk requires this preprocessor's sampleRate to equal 512, the chunk length;
     * otherwise checkArgument throws IllegalArgumentException.
     */
    public final SpeexPreprocessor preprocessor = new SpeexPreprocessor(512);

    public final CircularShortBuffer audioBuffer = new CircularShortBuffer(4096);

    public final long maxSize;
    public boolean isRecording = false;
    public boolean finishing = false;
    public boolean stopRequested = false;

    public Optional<File> recordingFile = Optional.empty();
    public Optional<BufferedInputStream> inputStream = Optional.empty();

    /**
     * Frames and audio from just before the recording was asked for; null when there are none.
     */
    public ImmutableVideoCache videoCache;

    public VideoRecorder(long maxSize) {
        CommonPlatformClasses platformClasses = CommonPlatformClasses.getInstance();
        try {
            // newInstance needs a public no-argument constructor. Any failure, including checked
            // reflection exceptions, is rethrown as a RuntimeException, so the recorder is not
            // created.
            this.platformInbound = platformClasses.videoRecorderClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.maxSize = maxSize;
    }

    public final void stopIfLimitReached() {
        final VideoRecorder self = this;
        // -1 means no limit
        if (maxSize != -1L && !stopRequested) {
            // maxSize is compared directly with the platform's getDuration value, so both must use
            // the same unit.
            if(platformInbound.getDuration() >= maxSize) {
                stop(new VideoRecorderStopCallback() {
                    @Override
                    public void onSuccess(@Nonnull VideoRecorderAsset videoRecorderAsset) {
                        listeners.notifyListeners(voiceRecorderListener -> voiceRecorderListener.onAssetReady(self, videoRecorderAsset));
                    }

                    @Override
                    public void onFailure(@Nonnull Exception e) {
                        listeners.notifyListeners(voiceRecorderListener -> voiceRecorderListener.onError(self, e));
                    }
                });
                // Marks the stop as requested, so later calls do nothing further even before the
                // platform's stop callback arrives.
                stopRequested =  true;
            }
        }
    }

    public final void flushBuffer(boolean force) {
        // For example, 1100 buffered samples drain as two 512-sample chunks, leaving 76. With
        // force set, those 76 go through one more chunk.
        while (audioBuffer.available() >= 512) {
            processChunk();
        }

        if (force && !audioBuffer.isEmpty()) {
            processChunk();
        }
    }

    public final void processChunk() {
        short[] samples = new short[512];
        audioBuffer.readShorts(samples, 512);

        Preconditions.checkArgument(512 == preprocessor.sampleRate);
        preprocessor.implementation.process(samples);
        platformInbound.writeSamples(samples);
    }

    /**
     * The bytes of the recording file not read yet go to the listeners (onData).
     */
    public final void readInput() {
        inputStream.ifPresent(is -> {
            try {
                // Reads the stream to its end. An empty result sends no onData.
                byte[] data = ByteStreams.toByteArray(is);
                if (data.length > 0) {
                    listeners.notifyListeners(listener -> listener.onData(this, data));
                }
            } catch (IOException e) {
                // A read failure is only logged, and no listener hears of it.
                LOGGER.warning("Recording file not read: " + e);
            }
        });
    }

    public final void closeInput() {
        inputStream.ifPresent(is -> {
            try {
                is.close();
            } catch (IOException e1) {
                // the stream is not needed anymore
            }
        });
    }

    /**
     * Does nothing unless isRecording is set, and in that case stopCallback is never called. The
     * audio buffer is flushed with force before the platform stops, so buffered samples are
     * written first.
     */
    public synchronized void stop(@Nonnull VideoRecorderStopCallback stopCallback) {
        if (isRecording) {
            isRecording = false;
            finishing = false;

            flushBuffer(true);

            platformInbound.stopRecording(new VideoRecorderStopCallback() {
                @Override
                public void onSuccess(@Nonnull VideoRecorderAsset videoRecorderAsset) {
                    // On success the unread bytes are sent before the stream is closed. The
                    // failure path skips this and only cleans up.
                    readInput();
                    closeInput();
                    // Replaces a present stream with an empty Optional, so later reads and closes
                    // find nothing.
                    inputStream.ifPresent(is -> inputStream = Optional.empty());
                    recordingFile.ifPresent(File::delete);
                    stopCallback.onSuccess(videoRecorderAsset);
                }

                @Override
                public void onFailure(@Nonnull Exception e) {
                    closeInput();
                    inputStream.ifPresent(is -> inputStream = Optional.empty());
                    recordingFile.ifPresent(File::delete);
                    stopCallback.onFailure(e);
                }
            });
        }
    }

    /**
     * The cache a new recording starts with.
     */
    public final ImmutableVideoCache copyCache(@Nonnull ImmutableVideoCache cache) {
        // Builds a new ImmutableVideoCache from the given cache's frames and audio fields.
        return new ImmutableVideoCache(cache.frames, cache.audio);
    }

    @Override
    public void release() {
        listeners.release();
    }
}
