/*
 * Runnable that a timer runs against a night mode part chosen by kind. Kind 0 is scheduled by
 * muteTask when the monitor turns PEACE, and kind 1 by the repeating refreshTimer of
 * NightModeLatestEvents. target must match the kind, or the cast throws ClassCastException.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;

/**
 * Kind 0 mutes the delayed audio, any other kind re-publishes the latest events.
 */
public final class NightModeAction implements Runnable {

    public final int kind;
    public final ManualRelease target;

    public NightModeAction(ManualRelease target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                NightModeDelayedAudio audio = (NightModeDelayedAudio) target;
                // The setting is read again when the task fires, so a delay changed to 0 in the
                // meantime means no mute happens.
                if (NightModeDelayedAudio.userDefaults.getInt(5, "delayedAudioSeconds") > 0) {
                    audio.muted = true;
                    // Reaches muteForDelayedPlayback through NightModeFunctionality's
                    // delayedAudioListener.
                    audio.listener.onMuteChanged(true);
                }
                break;
            }
            default: {
                NightModeLatestEvents events = (NightModeLatestEvents) target;
                // Nothing is re-published while the list is empty.
                if (events.events.size() > 0) {
                    events.listeners.notifyListeners(new NightModeCallback(3, events));
                }
            }
        }
    }
}
