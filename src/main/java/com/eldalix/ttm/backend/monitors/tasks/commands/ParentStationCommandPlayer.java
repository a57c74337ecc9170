/*
 * Tracks, on the parent side, which command the remote station is playing and for how long, and
 * lets the UI start and stop that playback. playCommand sends a play-command RPC and moves the
 * state to STARTING. The RPC reply, or a CommandPlayerState message from the event bus, then moves
 * the state to PLAYING with a start time, or back to STOPPED. While playing, a timer reports the
 * elapsed time to listeners every second. State, current command and start time are fields changed
 * by public calls, RPC callbacks and bus handlers alike, and release detaches the player from the
 * bus and frees the timer.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.EventBusExtended;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

public class ParentStationCommandPlayer implements ManualRelease {

    public static final LogLevel logLevel = LogLevel.DEBUG;

    public static final Logger logger = TMLog.getLogger(ParentStationCommandPlayer.class, logLevel.level);


    /**
     * Wall-clock milliseconds at which playback would have begun, derived from the remote
     * position; reset sets it back to null.
     */
    public Long startTime;

    public DbCommand currentCommand;

    public State playbackState = State.STOPPED;

    public final SmartTimer timer;

    public final CommandsDao commandsDao = new CommandsDao();

    public final WeakMainThreadListener<ParentStationCommandPlayerListener> listeners = new WeakMainThreadListener<ParentStationCommandPlayerListener>();


    public final EventBus eventBus;

    /**
     * Replaced by the empty value in release.
     */
    public OptionalValue<CommunicationProvider> communicationProvider;



    // Constructors & public methods
    public ParentStationCommandPlayer(CommunicationProvider communicationProvider, XmppDevice xmppDevice, EventBusExtended eventBus) {
        this.communicationProvider = new OptionalValue<>(communicationProvider);
        // Calling getClass only forces a NullPointerException when xmppDevice is null; the device
        // itself is not stored.
        xmppDevice.getClass();

        this.eventBus = eventBus;
        eventBus.register(this);

        this.timer = new SmartTimer("timer.commandPlayback");
        // Fires every 1000 ms once started; the bus handler sets startTime before it calls
        // timer.start, and reset stops the timer before it clears startTime.
        timer.schedule(() -> {
            long currentTime = System.currentTimeMillis();
            listeners.notifyListeners((commandPlaybackListener) -> {
                // Elapsed time is the current time minus the derived start: a report of 3000 ms
                // received at time T gives a startTime of T minus 3000, so one second later
                // listeners receive 4000.
                commandPlaybackListener.onCurrentTimeUpdated(ParentStationCommandPlayer.this, currentTime - startTime);
            });
        }, 1000L, true, false);
    }

    // Bus handlers
    @Subscribe
    private void handleCommandPlayerStateMessage(final MonitorsMessages.CommandPlayerState commandPlayerState) {
        // Reached both from the event bus and directly from the play RPC response.
        if (commandPlayerState.isPlaying()) {
            playbackState = State.PLAYING;
            // Subtracting the remote position backdates the start, so the elapsed time continues
            // from where the station already is.
            startTime = System.currentTimeMillis() - commandPlayerState.getCurrentTime();
            String dbCommandId = commandPlayerState.getCommandId();
            currentCommand = (dbCommandId != null) ? commandsDao.findCommandById(dbCommandId) : null;
            timer.start();
            listeners.notifyListeners((commandPlaybackListener) -> {
                commandPlaybackListener.onPlayingCommand(ParentStationCommandPlayer.this, currentCommand);
            });
        } else {
            reset();
            listeners.notifyListeners((commandPlaybackListener) -> {
                commandPlaybackListener.onPlaybackStopped(ParentStationCommandPlayer.this);
            });
        }
    }


    // Public interface
    @ObjectiveCName("isPlayingCommand:")
    public final boolean isPlaying(final DbCommand command) {
        // True only while PLAYING the same command; a command that is still STARTING counts as not
        // playing.
        return ((playbackState == State.PLAYING) && (currentCommand != null) && currentCommand.equals(command));
    }

    @ObjectiveCName("playCommand:withErrorCallback:")
    public final void playCommand(@Nonnull final DbCommand command, @Nonnull final ErrorCallback commandPanelErrorCallback) {
        if (logLevel.isEnabled()) {
            String message = "Current state: " + playbackState;
            logger.fine(message);
        }

        // if current and new command equals and state is in PLAYING or STARTING
        // just call callback sucess and return

        if ( (playbackState != State.PLAYING) && (playbackState != State.STARTING ) || !command.equals(currentCommand)) {
            // check if existing command is not played
            if ((playbackState == State.PLAYING || playbackState == State.STARTING) && !command.equals(currentCommand)) {
                MonitorComm.getRpcProcessor().cancelRequests(PbComm.RPCRequest.RpcRequestCase.PLAYCOMMANDRPCREQUEST, communicationProvider.get().getJid()); // cancel existing command RPC
                reset();
            }

            // Set status of command player to STARTING for the new command
            playbackState = State.STARTING;
            currentCommand = command;

            AbstractRpcRequest<PbComm.PlayCommandRpcRequest, MonitorsRpcResponses.PlayCommandRpcResponse> playCommandRpcRequest = new MonitorsRpcRequests.PlayCommandRpcRequest(command.get(BaseDbCommand.serverId, true));
            IRpcRequestCallback callBack = new IRpcRequestCallback() {
                ErrorCallback callback = commandPanelErrorCallback;
                @Override
                public void onResponse(AbstractRpcResponse response) {
                    MonitorsRpcResponses.PlayCommandRpcResponse pbResponse = (MonitorsRpcResponses.PlayCommandRpcResponse)response;
                    // A response is applied only while the state is STARTING, so a reply that
                    // arrives after a stop or a reset changes nothing and does not call the
                    // callback.
                    if (playbackState == State.STARTING) {
                        handleCommandPlayerStateMessage(pbResponse.getPlayerState());
                        // A null error tells the caller that the command has started.
                        this.callback.onError(null);
                    }
                }
                @Override
                public void onError(RpcException exception) {
                    // reset does nothing when the state is already STOPPED, so currentCommand and
                    // the state are cleared again explicitly here.
                    reset();
                    currentCommand = null;
                    playbackState = State.STOPPED;

                    listeners.notifyListeners((commandPlaybackListener) -> {
                        commandPlaybackListener.onPlaybackStopped(ParentStationCommandPlayer.this);
                    });

                    this.callback.onError(exception);
                }
            };
            playCommandRpcRequest.setCallback(callBack);
            communicationProvider.ifPresent(new CloudResultHandler(6, playCommandRpcRequest));
            AnalyticsEventLogger.getInstance().logEvent("feature_command_played");
        } else {
            commandPanelErrorCallback.onError(null);
        }
    }

    public final void stop() {
        // Nothing is sent when the player is already stopped; reset runs first, so the local state
        // is STOPPED before the stop message goes out.
        if (playbackState != State.STOPPED) {
            reset();
            MonitorsMessages.StopCommandMessage stopCommandMessage = new MonitorsMessages.StopCommandMessage();
            communicationProvider.ifPresent(new CloudResultHandler(5, stopCommandMessage));
        }
    }

    public final void reset() {
        if (playbackState != State.STOPPED) {
            // The timer is stopped only from PLAYING, because only the PLAYING path of the bus
            // handler starts it.
            if (playbackState == State.PLAYING) {
                timer.stop();
            }
            playbackState = State.STOPPED;
            currentCommand = null;
            startTime = null;
        }
    }

    @Override
    public final void release() {
        // Call list of all things to release
        listeners.release();
        eventBus.unregister(this);
        // The reference to the provider is dropped, so the player keeps no link to it after
        // release.
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
        timer.release();
    }

    // Helper classes
    public enum State {
        PLAYING,
        STOPPED,
        STARTING
    }
}
