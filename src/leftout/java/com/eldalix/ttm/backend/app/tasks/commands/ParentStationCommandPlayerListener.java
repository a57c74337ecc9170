/*
 * Callbacks from ParentStationCommandPlayer for a stop, for a start with the looked-up command,
 * and for each timer tick with the position in milliseconds since the derived start time.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.model.DbCommand;

import javax.annotation.Nonnull;

/**
 * Provides information about command playback on BabyStation.
 */
public interface ParentStationCommandPlayerListener
{
    @ObjectiveCName( "onCommandStopped:" )
    void onCommandStopped( @Nonnull ParentStationCommandPlayer player );

    @ObjectiveCName( "onPositionChanged:atPosition:" )
    void onPositionChanged( @Nonnull ParentStationCommandPlayer player, long position );

    @ObjectiveCName( "onCommandStarted:withCommand:" )
    void onCommandStarted( @Nonnull ParentStationCommandPlayer player, @Nonnull DbCommand command );

}
