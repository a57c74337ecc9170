package com.eldalix.ttm.backend.common.video;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The platform side of recording, created through PlatformClasses. ObjectiveCName fixes the
 * selectors seen from Objective-C.
 */
public interface VideoRecorderPlatformInbound {

    /**
     * Starts recording into the file at path, beginning with the cached frames and audio when a
     * cache is given; the callback gets null once recording runs, or the error.
     */
    @ObjectiveCName("startRecording:cache:callback:")
    void startRecording(@Nonnull String path, @Nullable ImmutableVideoCache cache, @Nonnull ErrorCallback callback);

    /**
     * A frame of the running recording (a platform video frame).
     */
    @ObjectiveCName("startRecording:")
    void startRecording(@Nonnull Object frame);

    @ObjectiveCName("stopRecording:")
    void stopRecording(@Nonnull VideoRecorderStopCallback videoRecorderStopCallback);

    @ObjectiveCName("writeSamples:")
    void writeSamples(@Nonnull short[] samples);

    @ObjectiveCName("callPlatform:args:callback:")
    void callPlatform(@Nonnull String method, @Nullable Object args, @Nonnull ErrorCallback callback);

    boolean isRecording();

    /**
     * VideoRecorder compares this with maxSize to stop at the limit.
     */
    long getDuration();
}
