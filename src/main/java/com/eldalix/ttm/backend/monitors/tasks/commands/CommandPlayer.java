package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.audio.OggPlayer;
import com.eldalix.ttm.backend.common.audio.StopMethod;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import java.io.File;
import java.util.logging.Logger;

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
    public static final Logger logger = TMLog.getLogger( CommandPlayer.class, LogLevel.info.level );
    //</editor-fold>

    //<editor-fold desc="Inner objects">
    @Nullable
    public DbCommand currentCommand;

    /**
     * Set only while playCommand stops the running command to make way for a new one, so that the
     * stop is not reported. The stop completion clears it.
     */
    public boolean busy = false;

    /** A listener, which is called when info about command playback did change. */
    public final MainThreadListener<CommandPlayerListener> listener;

    /**
     * Audio player which plays the command audio.
     */
    public final OggPlayer oggPlayer;
    //</editor-fold>

    //<editor-fold desc="Constructor and initialization">

    public CommandPlayer()
    {
        listener = new MainThreadListener<>();

        oggPlayer = new OggPlayer();
        OggPlayer.AudioFilePlayerListener playerListener = new OggPlayer.AudioFilePlayerListener()
        {
            @Override
            public void onPlaybackFinished()
            {
                // Cleared on every finish, whether the audio ended or was stopped.
                currentCommand = null;

                // A finish caused by playCommand replacing the running command is not reported as
                // a stop; listeners get onCommandChanged for the new command instead.
                if( !busy )
                {
                    listener.notifyListener( l -> l.onStateChanged( CommandPlayer.this ), false );
                }
            }


            @Override
            public void onPlaybackProgress( final long position )
            {
                listener.notifyListener( l -> l.onProgressChanged( CommandPlayer.this ), false );
            }
        };

        oggPlayer.listeners.setListener( playerListener );

        MonitorComm.eventBus.register( this );
    }
    //</editor-fold>

    //<editor-fold desc="Event handlers">
    @Subscribe
    private void handleCommandsDidChangeNotification( CommandsDidChangeNotification notification )
    {
        // stop playback if any change occurred in commands
        stop();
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
        // currentCommand is set before listeners hear of the change, and the caller's callback runs
        // last, after the file has been handed to the player.
        Runnable playback = () ->
        {
            File file = FileManager.getInstance().getFile( command.getAudioFileName(), "audio" );
            try
            {
                oggPlayer.loadFile( file );
            }
            catch( Exception e )
            {
                // A load failure is logged, and play() and the listener dispatch are skipped; the
                // callback still runs, so a waiting request gets its answer.
                logger.severe( "Cannot load command audio " + file + ": " + e );
                if( callback != null )
                {
                    callback.onDone();
                }
                return;
            }
            // The command is recorded only once its audio has loaded.
            currentCommand = command;
            oggPlayer.play();
            listener.notifyListener( l -> l.onCommandChanged( command, CommandPlayer.this ), true );
            if( callback != null )
            {
                callback.onDone();
            }
        };

        if( oggPlayer.running )
        {
            // the previous command is stopped first, its stop is not reported to listeners
            busy = true;
            // The new command starts only in the stop completion, so old and new audio never
            // overlap. busy is cleared just after, so the new command's own finish is reported
            // again.
            oggPlayer.stopPlayback( StopMethod.POLITE_STOP, new CommandActionCallback( this, 3, playback ) );
        }
        else
        {
            playback.run();
        }
    }

    /**
     * Does nothing when the player is not running.
     */
    public void stop()
    {
        stopPlayback( null );
    }

    /**
     * Does nothing when the player is not running; otherwise the current command is cleared before
     * the callback runs.
     */
    public void stopPlayback( @Nullable SimpleCallback callback )
    {
        if( oggPlayer.running )
        {
            oggPlayer.stopPlayback( StopMethod.POLITE_STOP, new CommandActionCallback( this, 2, callback ) );
        }
    }
    //</editor-fold>

    //<editor-fold desc="ManualRelease interface">

    @Override
    public void release()
    {
        MonitorComm.eventBus.unregister( this );

        oggPlayer.release();
        currentCommand = null;

        listener.release();
    }
    //</editor-fold>
}
