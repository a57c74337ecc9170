package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import javax.annotation.Nonnull;

/**
 * Provides information about command playback.
 */
public interface CommandPlayerListener
{
    /**
     * Called when playback ends on its own or is stopped, but not when playCommand replaces a
     * running command.
     */
    @ObjectiveCName("onCommandStopped:")
    void onCommandStopped( @Nonnull CommandPlayer player );

    @ObjectiveCName("onPositionChanged:atPosition:")
    void onPositionChanged( @Nonnull CommandPlayer player, long position );

    @ObjectiveCName("onCommandStarted:withCommand:")
    void onCommandStarted( @Nonnull CommandPlayer player, @Nonnull DbCommand command );
}
