/*
 * Packs a target object, an integer kind and a payload into one SimpleCallback, so that onDone can
 * run one of several follow-up actions chosen by kind. Kind 0 deletes the audio file of a replaced
 * command through the editor's file manager. Kind 1 answers a play-command RPC with the player's
 * current state. Kind 2 clears the player's current command and chains to a nested callback. Any
 * other kind runs a Runnable and then clears the player's busy flag. The types of target and
 * payload must match the kind given at construction, or onDone throws ClassCastException.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;
import com.yahoo.squidb.data.AbstractModel;

import java.io.File;

public final class CommandActionCallback implements SimpleCallback {
    public final int kind;
    public final Object target;
    public final Object payload;

    public CommandActionCallback(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onDone() {
        switch (kind) {
            case(0): {
                CommandEditor commandEditor = (CommandEditor)target;
                DbCommand oldCommand = (DbCommand)payload;

                // delete old command's audio file
                if (oldCommand != null && oldCommand.getAudioFileName() != null) {
                    File oldFile = commandEditor.fileManager.getFile(oldCommand.getAudioFileName(), "audio");
                    // if old file exists, delete it
                    if (oldFile != null) {
                        oldFile.delete();
                    }
                }
                return;
            }
            case(1): {
                BabyStationCommandPlayer commandPlayer = (BabyStationCommandPlayer)target;
                AbstractRpcRequest playCommandRequest = (MonitorsRpcRequests.PlayCommandRpcRequest)payload;
                CommandPlayer player = commandPlayer.commandPlayer;
                AbstractModel playedCommand = player.currentCommand;
                String commandServerId = playedCommand != null ? playedCommand.get(BaseDbCommand.serverId) : null;
                // The position is the frame count divided by 48000 frames per second and then
                // scaled to milliseconds, so 96000 frames gives 2.0 s, which is 2000 ms. Playback
                // is reported only when a command is set and the ogg player is running.
                MonitorsMessages.CommandPlayerState commandPlayerState = new MonitorsMessages.CommandPlayerState(player.currentCommand != null && player.oggPlayer.running, (int) (player.oggPlayer.framePosition / 48000.0F * 1000.0F), commandServerId);
                playCommandRequest.response(new MonitorsRpcResponses.PlayCommandRpcResponse(commandPlayerState));
                return;
            }
            case(2): {
                CommandPlayer player = (CommandPlayer)target;
                SimpleCallback callback = (SimpleCallback)payload;
                player.currentCommand = null;
                if (callback != null) {
                    callback.onDone();
                }
                return;
            }
            default: {
                CommandPlayer player = (CommandPlayer)target;
                Runnable callback = (Runnable)payload;
                // The Runnable runs before busy is cleared, so code inside it still sees the
                // player as busy.
                callback.run();
                player.busy = false;
            }
        }
    }
}
