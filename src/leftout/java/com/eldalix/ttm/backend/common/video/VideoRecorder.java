package com.eldalix.ttm.backend.common.video;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.audio.speexdsp.SpeexPreprocessor;
import com.eldalix.ttm.backend.app.audio.utils.CircularShortBuffer;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;

import j$.util.Optional;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Buffers audio samples and runs them through the preprocessor in 512-sample frames before writing
 * them to the platform recorder.
 */
public class VideoRecorder implements ManualRelease {

    public final VideoRecorderPlatformInbound platformInbound;

    public final CurrentThreadListener<VideoRecorderListener> listeners = new CurrentThreadListener<>();

    public final SpeexPreprocessor preprocessor = new SpeexPreprocessor(512);

    /**
     * Holds up to 4096 samples, eight 512-sample frames.
     */
    public final CircularShortBuffer audioBuffer = new CircularShortBuffer(4096);

    public final long maxSize;
    public boolean recording = false;
    public boolean finishing = false;
    public boolean stopRequested = false;

    public Optional<File> outputFile = Optional.empty();
    public Optional<BufferedInputStream> inputStream = Optional.empty();

    public VideoRecorder(long maxSize) {
        PlatformClasses platformClasses = PlatformClasses.getInstance();
        try {
            // The platform implementation is chosen at runtime, and construction fails if it
            // cannot be instantiated.
            this.platformInbound = platformClasses.videoRecorderClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException();
        }
        this.maxSize = maxSize;
    }

    public final void stopIfLimitReached() {
        final VideoRecorder self = this;
        // -1 means no limit
        if (maxSize != -1L && !stopRequested) {
            if(platformInbound.getDuration() >= maxSize) {
                stop(new VideoRecorderStopCallback() {
                    @Override
                    public void onSuccess(@Nonnull VideoRecorderAsset videoRecorderAsset) {
                        listeners.notifyListeners(voiceRecorderListener -> voiceRecorderListener.onAssetReady(self, videoRecorderAsset), false);
                    }

                    @Override
                    public void onFailure(@Nonnull Exception e) {
                        listeners.notifyListeners(voiceRecorderListener -> voiceRecorderListener.onError(self, e), false);
                    }
                });
                stopRequested =  true;
            }
        }
    }

    public final void flushBuffer(boolean force) {
        // Whole 512-sample frames are processed first.
        while (audioBuffer.available() >= 512) {
            processChunk();
        }

        // force also sends a trailing chunk shorter than 512 samples, so nothing stays buffered
        // when stopping.
        if (force && !audioBuffer.isEmpty()) {
            processChunk();
        }
    }

    public final void processChunk() {
        // A fresh array per chunk, because the same array is handed to the platform.
        short[] samples = new short[512];
        audioBuffer.readShorts(samples, 512);

        // The chunk size and the preprocessor frame size must stay equal.
        Preconditions.p(512 == preprocessor.frameSize);
        preprocessor.engine.process(samples);
        platformInbound.writeSamples(samples);
    }

    public final void closeInput() {
        // Errors on close are ignored.
        inputStream.ifPresent(is -> {
            try {
                is.close();
            } catch (IOException e1) {
                // the stream is not needed anymore
            }
        });
    }

    /**
     * Does nothing unless recording, so repeated stops are ignored.
     */
    public synchronized void stop(@Nonnull VideoRecorderStopCallback stopCallback) {
        if (recording) {
            recording = false;
            finishing = false;

            // Buffered audio goes out before the platform stops, so the last samples reach the
            // recording.
            flushBuffer(true);

            platformInbound.stopRecording(new VideoRecorderStopCallback() {
                @Override
                public void onSuccess(@Nonnull VideoRecorderAsset videoRecorderAsset) {
                    closeInput();
                    inputStream.ifPresent(is -> inputStream = Optional.empty());
                    // The output file is deleted on both success and failure.
                    outputFile.ifPresent(File::delete);
                    stopCallback.onSuccess(videoRecorderAsset);
                }

                @Override
                public void onFailure(@Nonnull Exception e) {
                    inputStream.ifPresent(is -> inputStream = Optional.empty());
                    outputFile.ifPresent(File::delete);
                    stopCallback.onFailure(e);
                }
            });
        }
    }

    @Override
    public void release() {
        listeners.release();
    }
}
