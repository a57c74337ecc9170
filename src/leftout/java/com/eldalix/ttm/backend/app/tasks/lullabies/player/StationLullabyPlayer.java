/*
 * Contract for a player bound to one DbLullaby. It covers listener registration, load, play and
 * pause state, position and getDuration2, an optional play limit, volume control, pause and stop.
 */
package com.eldalix.ttm.backend.app.tasks.lullabies.player;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.model.DbLullaby;

import javax.annotation.Nonnull;

public interface StationLullabyPlayer {

    void addListener(@Nonnull StationLullabyPlayerListener listener);
    void removeListener(@Nonnull StationLullabyPlayerListener listener);

    boolean isLoaded();
    @Nonnull DbLullaby getLullaby();

    void stop();

    long getDuration2();
    long getPosition();

    boolean isPlaying();
    boolean isPaused();

    /**
     * ObjectiveCName fixes the Objective-C selectors generated for these methods.
     */
    @ObjectiveCName("setLimited:andLimit:")
    void setLimited(boolean limited, long playLimit);

    @ObjectiveCName("setVolume:")
    void setVolume(double volume);

    double getVolume();

    void pause();
}
