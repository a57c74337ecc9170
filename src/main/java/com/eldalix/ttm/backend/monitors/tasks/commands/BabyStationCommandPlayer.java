/*
 * Plays stored commands when asked over a communication provider's event bus and reports the
 * player's state back through that provider. A PlayCommandRpcRequest is resolved to a stored
 * command by id and played, and a StopCommandMessage stops playback. Each state change of the
 * wrapped CommandPlayer builds a CommandPlayerState and passes it to the provider if one is still
 * set. release detaches from the bus, frees the player and clears the provider.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;

import java.util.logging.Logger;

import callbacks.CloudCodeCallbackAdapter;

import javax.annotation.Nonnull;

public class BabyStationCommandPlayer implements ManualRelease {
    private static final Logger logger = TMLog.getLogger(BabyStationCommandPlayer.class, LogLevel.DEFAULT.level);

    public final EventBus eventBus;

    public final CommandPlayer commandPlayer;
    public final CommandsDao commandsDao = new CommandsDao();

    /**
     * Replaced by the empty value on release, which turns the state reports below into no-ops.
     */
    public OptionalValue<CommunicationProvider> communication;

    /**
     * Command and progress changes are ignored; only state changes are reported.
     */
    public CommandPlayerListener listener = new CommandPlayerListener() {
        @Override
        public void onCommandChanged(@Nonnull DbCommand command, @Nonnull CommandPlayer player) {
        }

        @Override
        public void onProgressChanged(@Nonnull CommandPlayer player) {
        }

        @Override
        public void onStateChanged(@Nonnull CommandPlayer player) {
            final MonitorsMessages.CommandPlayerState state = getPlayerState();
            communication.ifPresent(new CloudCodeCallbackAdapter(state));
        }
    };

    public BabyStationCommandPlayer(CommunicationProvider communicationProvider) {
        this.communication = new OptionalValue<>(communicationProvider);
        this.commandPlayer = new CommandPlayer();
        // The provider passed in must be non-null, as its event bus is read right away.
        this.eventBus = this.communication.get().getEventBus();
        this.eventBus.register(this);
        this.commandPlayer.listener.setListener(this.listener);
    }

    @Subscribe
    private void handlePlayCommandRequest(MonitorsRpcRequests.PlayCommandRpcRequest request) {
        String commandId = request.getCommandId();
        final DbCommand command = commandsDao.findCommandById(commandId);
        // A request for an id with no stored command is dropped.
        if (command != null) {
            commandPlayer.playCommand(command, new CommandActionCallback(this, 1, request));
        }
    }

    @Subscribe
    private void handleStopCommandMessage(MonitorsMessages.StopCommandMessage message) {
        this.commandPlayer.stopPlayback(null);
    }

    public final MonitorsMessages.CommandPlayerState getPlayerState() {
        // isPlaying needs both a current command and a running ogg player; with no current command
        // it is false and commandId is null. The position is narrowed to int.
        final BaseDbCommand currentCommand = this.commandPlayer.currentCommand;
        final String commandId = currentCommand != null ? currentCommand.get(BaseDbCommand.serverId) : null;
        final boolean isPlaying = this.commandPlayer.currentCommand != null && this.commandPlayer.oggPlayer.running;
        final int position = (int) this.commandPlayer.getPosition();
        return new MonitorsMessages.CommandPlayerState(isPlaying, position, commandId);
    }

    @Override
    public void release() {
        this.eventBus.unregister(this);
        this.commandPlayer.release();
        this.listener = null;
        this.communication = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }
}
