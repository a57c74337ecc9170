package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.audio.OggPlayer;
import com.eldalix.ttm.backend.common.audio.StopMethod;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A utility for playing audio commands locally.
 */
public class CommandPlayer implements ManualRelease
{
    //<editor-fold desc="Constants">
    public static final int INITIAL_VALUE = 0;
    //</editor-fold>

    //<editor-fold desc="Static objects">
    static
    {
        TMLog.getLogger( BabyStationCommandPlayer.class, LogLevel.info.level );
    }
    //</editor-fold>

    //<editor-fold desc="Inner objects">
    @Nullable
    public DbCommand currentCommand;

    /**
     * Set only while playCommand stops the running command to make way for a new one, so that the
     * stop is not reported. The stop completion clears it.
     */
    public boolean stopRequested = false;

    /** A listener, which is called when info about command playback did change. */
    public WeakMainThreadListener<CommandPlayerListener> listeners;

    /**
     * Audio player which plays the command audio.
     */
    public final OggPlayer oggPlayer;
    //</editor-fold>

    //<editor-fold desc="Constructor and initialization">

    public CommandPlayer()
    {
        listeners = new WeakMainThreadListener<>();

        oggPlayer = new OggPlayer();
        OggPlayer.AudioFilePlayerListener playerListener = new OggPlayer.AudioFilePlayerListener()
        {
            @Override
            public void onFinished()
            {
                // Cleared on every finish, whether the audio ended or was stopped.
                currentCommand = null;

                // A finish caused by playCommand replacing the running command is not reported as
                // a stop; listeners get onCommandStarted for the new command instead.
                if( !stopRequested )
                {
                    listeners.notifyListener( listener -> listener.onCommandStopped( CommandPlayer.this ), false );
                }
            }


            @Override
            public void onPosition( final long position )
            {
                listeners.notifyListener( listener -> listener.onPositionChanged( CommandPlayer.this, position ), false );
            }
        };

        // a locked holder only takes the listener as pending
        SafeListener holder = oggPlayer.playerListener;
        if( holder.locked )
        {
            holder.pendingListener = playerListener;
        }
        else
        {
            holder.listener = playerListener;
        }

        MonitorComm.eventBus.b( this );
    }
    //</editor-fold>

    //<editor-fold desc="Event handlers">
    @Subscribe
    private void handleCommandsDidChangeNotification( CommandsDidChangeNotification notification )
    {
        // stop playback if any change occurred in commands
        stopPlayback(null);
    }
    //</editor-fold>

    //<editor-fold desc="Getters and setters">

    /**
     * @return Current position in milliseconds.
     */
    public long getPosition()
    {
        return oggPlayer.framesToMillis( oggPlayer.framePosition );
    }
    //</editor-fold>

    //<editor-fold desc="Public methods">
    @ObjectiveCName("playCommand:withCompletion:")
    public void playCommand( @Nonnull DbCommand command,  @Nullable SimpleCallback callback )
    {
        // currentCommand is set before listeners hear of the start, and the caller's callback runs
        // last, after the file has been handed to the player.
        SimpleCallback playback = () ->
        {
            currentCommand = command;
            oggPlayer.playFile( command.getAudioUri().getNativePath() );
            listeners.notifyListener( listener -> listener.onCommandStarted( CommandPlayer.this, command ),  true );
            if( callback != null )
            {
                callback.run();
            }
        };

        if( oggPlayer.running )
        {
            // the previous command is stopped first, its stop is not reported to listeners
            stopRequested = true;
            // The new command starts only in the stop completion, so old and new audio never
            // overlap. stopRequested is cleared just before, so the new command's own finish is
            // reported again.
            oggPlayer.stopPlayback( StopMethod.POLITE_STOP, () ->
            {
                stopRequested = false;
                playback.run();
            } );
            return;
        }
        else
        {
            playback.run();
        }
    }

    @ObjectiveCName("setListener:")
    public void setListener( @Nullable CommandPlayerListener listener )
    {
        if( listeners.locked )
        {
            listeners.pendingListener = listener;
        }
        else
        {
            listeners.listener = listener;
        }
    }

    /**
     * Does nothing when the player is not running.
     */
    public void stopPlayback( SimpleCallback callback )
    {
        if( oggPlayer.running )
        {
            oggPlayer.stopPlayback( StopMethod.POLITE_STOP, () -> stopRequested = false );
        }
    }
    //</editor-fold>

    //<editor-fold desc="ManualRelease interface">

    @Override
    public void release()
    {
        MonitorComm.eventBus.c( this );

        oggPlayer.release();
        currentCommand = null;

        listeners.release();
    }
    //</editor-fold>
}
