/*
 * Callbacks through which ParentStationCommandPlayer reports that playback has started with a
 * given command, that playback has stopped, and the elapsed playback time in milliseconds once a
 * second while playing; the ObjectiveCName annotations fix the method names seen from Objective-C.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import javax.annotation.Nonnull;

public interface ParentStationCommandPlayerListener {
    @ObjectiveCName("parentStationCommandPlayer:playingCommand:")
    void onPlayingCommand(@Nonnull ParentStationCommandPlayer parentStationCommandPlayer, @Nonnull DbCommand command);

    @ObjectiveCName("parentStationCommandPlayerStopped:")
    void onPlaybackStopped(@Nonnull ParentStationCommandPlayer parentStationCommandPlayer);

    @ObjectiveCName("parentStationCommandPlayer:updatedWithCurrentTime:")
    void onCurrentTimeUpdated(@Nonnull ParentStationCommandPlayer parentStationCommandPlayer, long currentTime);
}
