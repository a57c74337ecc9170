/*
 * Tracks whether audio is active and runs an optional notifier only when the state actually flips;
 * repeated start or stop events are ignored.
 */
package com.eldalix.ttm.backend.app.audio;

public class AudioErrorListener implements AudioManagerListener {

    private Runnable notifier;
    public boolean active;

    /**
     * Declares no methods.
     */
    public interface Listener {
    }

    @Override
    public void onAudioStarted() {
        if (!active) {
            active = true;
            if (notifier != null) {
                notifier.run();
            }
        }
    }

    @Override
    public void onAudioStopped() {
        if (active) {
            active = false;
            if (notifier != null) {
                notifier.run();
            }
        }

    }

    @Override
    public void onAudioError(Exception e) {

    }
}
