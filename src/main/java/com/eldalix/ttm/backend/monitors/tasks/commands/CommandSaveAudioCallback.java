/*
 * Runs after the command's audio upload finishes and, on success, sends the command's details to
 * cloud code. A non-null exception goes straight to the edit callback. A null exception means
 * success. The editor's name, icon, color, audio file and recorded duration then go to
 * updateCommand when the editor holds an existing command, or to createCommand together with the
 * editor's uniqueId otherwise. Either way, the result flows back through a CloudCodeResultHandler
 * that wraps the edit callback.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;

import java.util.HashMap;
import java.util.Map;

public final class CommandSaveAudioCallback implements ErrorCallback {
    public final CommandEditor commandEditor;
    public final CommandEditor.EditCommandCallback editCallback;

    public CommandSaveAudioCallback(CommandEditor commandEditor, CommandEditor.EditCommandCallback editCallback) {
        this.commandEditor = commandEditor;
        this.editCallback = editCallback;
    }

    @Override
    public final void onError(Exception e) {
        if (e != null) {
            editCallback.onError(e);
        } else {
            // audio file is uploaded, create or update the command in cloud
            final String message = commandEditor.name;
            final CommandIcon icon = commandEditor.icon;
            final CommandColor color = commandEditor.color;

            EditCommandCallbackWrapper errorCallback = new EditCommandCallbackWrapper(commandEditor, editCallback);
            // Leading and trailing whitespace is trimmed from the name; a null name stays null.
            String commandName = (message != null) ? message.trim() : null;
            // recordedMillis is narrowed to int before it widens back to long, so a value beyond
            // the int range wraps around.
            long durationInMillis = (int) commandEditor.recorder.recordedMillis;
            CommandsCloudCode cloudCode = commandEditor.commandsCloudCode;
            if (commandEditor.command != null) {
                String id = commandEditor.command.get(BaseDbCommand.serverId);
                Map<String, Object> params = cloudCode.buildCommandParams(commandName, icon, color, commandEditor.audioFile, durationInMillis);
                // An update identifies the command by its server id, whereas a create passes the
                // editor's uniqueId instead.
                params.put("commandId", id);
                ParseCloud.callFunction("updateCommand", params, new CloudCodeResultHandler(cloudCode, 0, errorCallback), true);
            } else {
                Map<String, Object> params = cloudCode.buildCommandParams(commandName, icon, color, commandEditor.audioFile, durationInMillis);
                params.put("uuid", commandEditor.uniqueId);
                ParseCloud.callFunction("createCommand", params, new CloudCodeResultHandler(cloudCode, 1, errorCallback), true);
            }
        }
    }
}
