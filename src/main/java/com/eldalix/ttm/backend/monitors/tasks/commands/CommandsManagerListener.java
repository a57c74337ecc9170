package com.eldalix.ttm.backend.monitors.tasks.commands;

/**
 * Provides receiving notifications about property changes from {@link CommandsManager} class.
 */

public interface CommandsManagerListener
{
    //<editor-fold desc="Methods">

    void onCommandsChanged();
    //</editor-fold>
}
