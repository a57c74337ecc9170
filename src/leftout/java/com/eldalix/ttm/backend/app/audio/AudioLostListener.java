/*
 * Implements the audio manager listener callbacks as no-ops and accepts a Runnable when
 * constructed.
 */
package com.eldalix.ttm.backend.app.audio;

public class AudioLostListener implements AudioManagerListener {


    public AudioLostListener(Runnable onLost) {}

    @Override
    public void onAudioStarted() {

    }

    @Override
    public void onAudioStopped() {

    }

    @Override
    public void onAudioError(Exception e) {

    }
}
