package com.eldalix.ttm.backend.common.audio;

/**
 * Why the platform lost the microphone; handed to AudioManagerListener.onAudioInterrupted.
 */
public enum AudioInterruptionReason {
    DEFAULT
}
