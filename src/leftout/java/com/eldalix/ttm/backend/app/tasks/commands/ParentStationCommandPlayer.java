/*
 * Tracks and drives command playback on a remote device from the parent side. playCommand sends a
 * play request through the held communication provider and marks the player STARTING; the
 * response, or an event-bus player state message, moves it to PLAYING with a derived start time or
 * back to STOPPED. While PLAYING, a timer turns that start time into position updates for
 * listeners. release detaches listeners, the event bus, the provider and the timer, after which
 * nothing can be sent.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.SmartTimer;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.model.DbCommand;

import java.util.Objects;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Controls command playback on a remote device.
 */
public class ParentStationCommandPlayer implements ManualRelease
{
    //<editor-fold desc="Constants">
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger( ParentStationCommandPlayer.class, logLevel.level );
    //</editor-fold>

    //<editor-fold desc="State definition">
    public enum State
    {
        PLAYING,
        STOPPED,
        STARTING,
    }
    //</editor-fold>

    //<editor-fold desc="Inner objects">
    /** State of this command player. */
    public State state = State.STOPPED;
    /** Command currently being played. */
    @Nullable public DbCommand currentCommand;

    public final CommandsDao commandsDao;
    public final WeakMainThreadListener<ParentStationCommandPlayerListener> listeners;

    /**
     * Not final because release swaps it for the empty value; all sends go through ifPresent, so
     * nothing is sent after that.
     */
    public OptionalValue<CommunicationProvider> communicationProvider;
    public final EventBus eventBus;
    public final SmartTimer playbackTimer;

    /** Time playback started at. This is an instance time mark, used to determine current playback progress. */
    @Nullable public Long playbackStartTime;
    //</editor-fold>

    //<editor-fold desc="Constructors and initialization">
    public ParentStationCommandPlayer( CommunicationProvider communicationProvider, @Nonnull XmppDevice xmppDevice, EventBus eventBus )
    {
        this.commandsDao = new CommandsDao();
        this.listeners = new WeakMainThreadListener<>();

        this.communicationProvider = new OptionalValue<>( communicationProvider );
        Objects.requireNonNull( xmppDevice );

        this.eventBus = eventBus;
        eventBus.b( this );

        playbackTimer = new SmartTimer( "timer.commandPlayback" );
        playbackTimer.configure( () ->
        {
            // report current playback progress
            Long startTime = playbackStartTime;
            if( startTime != null )
            {
                // Example: a state message reporting 2500 at clock 10000 sets the start to 7500,
                // so a tick at 11000 reports 3500 ms.
                long position = System.currentTimeMillis() - startTime;
                listeners.notifyListener( listener -> listener.onPositionChanged( this, position ), false );
            }
        }, 1000L, true, false );
    }
    //</editor-fold>

    //<editor-fold desc="Public methods">
    @ObjectiveCName( "playCommand:withResponse:" )
    public void playCommand( @Nonnull DbCommand command, @Nonnull ErrorCallback callback )
    {
        State starting = State.STARTING;

        if( logLevel.isVerbose() )
        {
            logger.fine( "Current state: " + state );
        }

        // && binds tighter than ||, so this means the same command is already playing or starting;
        // the callback then gets null at once, the same value a successful start passes.
        if( state == State.PLAYING && Objects.equals( currentCommand, command ) || state == State.STARTING && Objects.equals( currentCommand, command ) )
        {
            callback.onError( null );
            return;
        }

        if( ( state == State.PLAYING && !Objects.equals( currentCommand, command ) ) || ( state == State.STARTING && !Objects.equals( currentCommand, command ) ) )
        {

            // Switching to another command first calls cancelRequests for play requests on this
            // provider's jid, then resetState, which stops the timer if it was PLAYING.
            MonitorComm.getRpcProcessor().cancelRequests( PbComm.RPCRequest.RpcRequestCase.PLAYCOMMANDRPCREQUEST, communicationProvider.get().getJid() );

            resetState();
        }

        state = starting;
        currentCommand = command;

        final RpcRequests.PlayCommandRpcRequest request = new RpcRequests.PlayCommandRpcRequest( command.getServerId() );

        request.setCallback( new IRpcRequestCallback()
        {

            @Override public void onSuccess( AbstractRpcResponse response )
            {
                RpcResponses.PlayCommandRpcResponse playCommandRpcResponse = (RpcResponses.PlayCommandRpcResponse) response;

                // Only a response that arrives while still STARTING is applied; if stop,
                // resetState or a state message changed the state meanwhile, the response is
                // dropped and the callback is not called.
                if( state == State.STARTING )
                {
                    handleCommandPlayerStateMessage( playCommandRpcResponse.getPlayerState() );
                    callback.onError( null );
                }
            }


            @Override public void onFailure( RpcException exception )
            {
                // A failure returns straight to STOPPED and is reported both to listeners and, as
                // the exception, to the callback.
                currentCommand = null;
                state = State.STOPPED;

                // notify listeners
                listeners.notifyListener( listener -> listener.onCommandStopped( ParentStationCommandPlayer.this ), false );

                callback.onError( exception );
            }

        } );

        // With no provider held, nothing is sent and neither callback method runs, leaving the
        // state STARTING.
        communicationProvider.ifPresent( provider -> provider.sendRequest( request ) );

        // Logged for every call that passes the duplicate check, whether or not a request is sent
        // or succeeds.
        AnalyticsEventLogger.getInstance().inbound.logEvent( "feature_command_played", null );
    }

    public void stop()
    {
        // resetState runs before the message is built; listeners are not notified here, unlike the
        // stopped branch of the state handler.
        if( state != State.STOPPED )
        {
            resetState();

            Messages.StopCommandMessage stopCommandMessage = new Messages.StopCommandMessage();

            communicationProvider.ifPresent( provider -> provider.sendMessage( stopCommandMessage ) );
        }
    }
    //</editor-fold>

    //<editor-fold desc="Private methods">
    public final void resetState()
    {
        if( state == State.STOPPED )
        {
            return;
        }

        // The timer is started only on entering PLAYING, so only that state has one to stop.
        if( state == State.PLAYING )
        {
            playbackTimer.stop();
        }

        state = State.STOPPED;
        currentCommand = null;
        playbackStartTime = null;
    }

    //</editor-fold>

    //<editor-fold desc="Event handlers">
    @Subscribe
    private void handleCommandPlayerStateMessage( Messages.CommandPlayerState data )
    {
        // Called both as an event-bus subscriber and directly from the play response. A playing
        // message sets PLAYING, derives the start time, looks up the command by id (null when
        // there is no id or no row) and starts the timer; any other message resets and reports a
        // stop.
        if( data.isPlaying() )
        {
            // store state
            state = State.PLAYING;

            long timeNow = System.currentTimeMillis();
            long currentTime = data.getCurrentTime();
            playbackStartTime = timeNow - currentTime;
            String commandId = data.getCommandId();
            currentCommand = null;

            if( commandId != null )
            {
                currentCommand = commandsDao.findCommandById( commandId );

            }

            // update timer
            playbackTimer.start();

            // notify listeners
            listeners.notifyListener( listener -> listener.onCommandStarted( this, currentCommand ), false );
        }
        else
        {
            resetState();

            // notify listeners
            listeners.notifyListener( listener -> listener.onCommandStopped( this ), false );
        }
    }
    //</editor-fold>

    //<editor-fold desc="ManualRelease interface">
    @Override
    public void release()
    {
        listeners.release();

        eventBus.c( this );
        // The shared empty value is cast to this type, so later ifPresent calls skip every send.
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;

        playbackTimer.release();
    }
    //</editor-fold>
}
