package com.eldalix.ttm.backend.common.audio;

/**
 * Told by AudioManager when an input source has been attached to or detached from the microphone.
 */
public interface AudioManagerMicrophoneConnectionListener {
    void onMicrophoneConnected();

    void onMicrophoneDisconnected();
}
