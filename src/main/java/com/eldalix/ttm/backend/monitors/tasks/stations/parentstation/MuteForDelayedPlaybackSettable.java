/*
 * Implemented by objects that can be muted for delayed playback.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

public interface MuteForDelayedPlaybackSettable {
    void setMuteForDelayedPlayback(boolean mute);
}
