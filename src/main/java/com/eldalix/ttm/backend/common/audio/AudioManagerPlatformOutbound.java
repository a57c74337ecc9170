/*
 * Callbacks the platform uses to report input state and interruptions back to AudioManager.
 */
package com.eldalix.ttm.backend.common.audio;

public interface AudioManagerPlatformOutbound {

    void onInputStarted();
    void onInputStopped();

    void onLostMicrophone(AudioInterruptionReason reason);
    void onAudioInterruptionFinished();

    boolean isRecording();
}
