package com.eldalix.ttm.backend.monitors.tasks.commands;

import callbacks.CloudCodeCallbackAdapter;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.Messages;
import com.eldalix.ttm.backend.common.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import playback.CommandCallback;

/**
 * This plays commands requested over the communication provider's event bus. It reports the player
 * state back when playback stops.
 */
public class BabyStationCommandPlayer implements ManualRelease {
    private static final Logger logger = TMLog.getLogger(BabyStationCommandPlayer.class, LogLevel.DEFAULT.level);

    public final EventBus eventBus;

    public final CommandPlayer commandPlayer;
    public final CommandsDao commandsDao = new CommandsDao();

    public OptionalValue<CommunicationProvider> communication;

    public CommandPlayerListener listener = new CommandPlayerListener() {
        @Override
        public void onCommandStarted(@Nonnull CommandPlayer player, @Nonnull DbCommand command) {
        }

        @Override
        public void onPositionChanged(@Nonnull CommandPlayer player, long positionMillis) {
        }

        // The state is read after the stop, so it reports isPlaying false together with the final
        // position.
        @Override
        public void onCommandStopped(@Nonnull CommandPlayer player) {
            final Messages.CommandPlayerState state = getPlayerState();
            communication.ifPresent(new CloudCodeCallbackAdapter(state));
        }
    };

    public BabyStationCommandPlayer(CommunicationProvider communicationProvider) {
        this.communication = new OptionalValue<>(communicationProvider);
        this.commandPlayer = new CommandPlayer();
        // communication.get() is safe only here, before release replaces the value with EMPTY.
        this.eventBus = this.communication.get().getEventBus();
        this.eventBus.b(this);
        this.commandPlayer.addListener(this.listener);
    }

    @Subscribe
    private void handlePlayCommandRequest(RpcRequests.PlayCommandRpcRequest request) {
        String commandId = request.getCommandId();
        final DbCommand command = commandsDao.findCommandById(commandId);
        // An unknown command id is ignored without any reply.
        if (command != null) {
            commandPlayer.playCommand(command, new CommandCallback(this, request));
        }
    }

    @Subscribe
    private void handleStopCommandMessage(Messages.StopCommandMessage message) {
        this.commandPlayer.stopPlayback(null);
    }

    /**
     * commandId is null when nothing is loaded. isPlaying needs both a current command and a
     * playing audio player. position is read either way.
     */
    public final Messages.CommandPlayerState getPlayerState() {
        final BaseDbCommand currentCommand = this.commandPlayer.currentCommand;
        final String commandId = currentCommand != null ? currentCommand.getServerId() : null;
        final boolean isPlaying = this.commandPlayer.currentCommand != null && this.commandPlayer.audioPlayer.playing;
        final int position = this.commandPlayer.getPosition();
        return new Messages.CommandPlayerState(isPlaying, position, commandId);
    }

    @Override
    public void release() {
        this.eventBus.c(this);
        this.commandPlayer.release();
        this.listener = null;
        // The empty optional is swapped in instead of null, so the field never holds null after
        // release.
        this.communication = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }
}
