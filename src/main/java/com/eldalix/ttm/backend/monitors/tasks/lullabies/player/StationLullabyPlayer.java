/*
 * Contract for a station-side lullaby player: playback control (pause, stop, volume, playback
 * limit), queries of state, position, duration and looping, and registration of
 * StationLullabyPlayerListener observers.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies.player;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;

import javax.annotation.Nonnull;

public interface StationLullabyPlayer {
    boolean isPlaying();

    @ObjectiveCName("setVolume:")
    void setVolume(double volume);

    @ObjectiveCName("setPlaybackLimit:once:")
    void setPlaybackLimit(long durationMillis, boolean once);

    void addListener(@Nonnull StationLullabyPlayerListener listener);

    void removeListener(@Nonnull StationLullabyPlayerListener listener);

    void pause();

    void stop();

    boolean isPaused();

    long getDuration();

    long getPosition();

    boolean isLooping();

    double getVolume();

    /**
     * Never null, so a player is tied to one database lullaby for as long as it can be queried.
     */
    @Nonnull
    DbLullaby getLullaby();
}
