package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A facade for all command related operations.
 */

public class CommandsManager implements ManualRelease
{
    //<editor-fold desc="Constants">
    public static final int INITIAL_VALUE = 0;
    //</editor-fold>

    //<editor-fold desc="Static objects">
    static
    {
        TMLog.getLogger( CommandsManager.class, LogLevel.info.level );
    }
    //</editor-fold>

    //<editor-fold desc="Inner objects">
    public final CommandsDao commandsDao;
    public final CommandsCloudCode cloudCode;

    public final FileManager fileManager;

    public final WeakMainThreadListener<CommandsManagerListener> listeners;
    //</editor-fold>

    //<editor-fold desc="Constructor and initialization">
    public CommandsManager()
    {
        commandsDao = new CommandsDao();
        cloudCode = new CommandsCloudCode();

        fileManager = FileManager.getInstance();

        listeners = new WeakMainThreadListener<>();

        MonitorComm.eventBus.register( this );
    }

    public static void notifyCommandsChanged()
    {
        // publish global event - commands did change
        MonitorComm.eventBus.post( new CommandsDidChangeNotification());
    }
    //</editor-fold>

    //<editor-fold desc="Public methods">

    /**
     * Returns all commands in local database.
     */
    @Nonnull
    public ArrayList<DbCommand> getCommands()
    {
        // Ordered by sequence ascending.
        return commandsDao.getAllCommands();
    }

    /** The commands' DAO, as the screens name it. */
    public CommandsDao getQuery()
    {
        return commandsDao;
    }

    /**
     * Sets a listener to listen to notifications about property changes from this class.
     */
    @ObjectiveCName("setListener:")
    public void setListener( @Nullable CommandsManagerListener listener )
    {
        // Only one listener is held, and a new one replaces the old. Null clears it.
        listeners.setListener( listener );
    }
    //</editor-fold>

    //<editor-fold desc="Event handlers">
    @Subscribe
    private void handleCommandsDidChangeNotification( CommandsDidChangeNotification notification )
    {
        // notify listeners that the command list did change
        listeners.notifyListener( listener -> listener.onCommandsChanged(), false );
    }

    //</editor-fold>

    //<editor-fold desc="ManualRelease">
    @Override
    public void release()
    {
        listeners.release();

        MonitorComm.eventBus.unregister( this );
    }
    //</editor-fold>
}
