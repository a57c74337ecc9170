package com.eldalix.ttm.backend.common.audio;

/**
 * Dispatched by AudioManager when platform input starts or stops, or when any platform operation
 * fails.
 */
public interface AudioManagerListener {
    void onAudioStarted();
    void onAudioStopped();
    void onAudioError(Exception e);
}
