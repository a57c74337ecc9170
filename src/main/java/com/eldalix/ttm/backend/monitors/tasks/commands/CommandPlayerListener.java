/*
 * Receives CommandPlayer events: onStateChanged when audio finishes without being replaced,
 * onProgressChanged on each playback progress report, and onCommandChanged after a new command's
 * audio has loaded and started.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import javax.annotation.Nonnull;

/**
 * Provides information about command playback.
 */
public interface CommandPlayerListener
{
    @ObjectiveCName("onStateChanged:")
    void onStateChanged( @Nonnull CommandPlayer player );

    @ObjectiveCName("onProgressChanged:")
    void onProgressChanged( @Nonnull CommandPlayer player );

    @ObjectiveCName("onCommandChanged:withPlayer:")
    void onCommandChanged( @Nonnull DbCommand command, @Nonnull CommandPlayer player );
}
