/*
 * Turns the cloud-code result of saving a command into the editor's callback. On success it copies
 * the recorded audio to the local file named after the uploaded one. It then stores the command,
 * broadcasts the commands sync item and notifies that commands changed before reporting success.
 * New commands are also logged to analytics with the current count, and errors are passed straight
 * through.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.google.common.io.Files;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.audioeditor.AudioEditor;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.monitors.app.MonitorsCloudAccountSyncItemsConfiguration;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import java.io.File;
import java.util.HashMap;

import javax.annotation.Nonnull;

public class EditCommandCallbackWrapper implements CommandsCloudCode.EditCommandCallback {
    public final CommandEditor editor;
    public final CommandEditor.EditCommandCallback callback;

    public EditCommandCallbackWrapper(CommandEditor editor, CommandEditor.EditCommandCallback callback) {
        this.editor = editor;
        this.callback = callback;
    }

    @Override
    public void onCommandSaved(@Nonnull ParseCommand parseCommand) {
        // Read before saveCommand, so this is the stored command as it was before this save, or
        // null for a new one.
        final DbCommand previousCommand = editor.commandsDao.findCommandById(parseCommand.id);

        try {
            final AudioEditor audioEditor = editor;
            final CommandActionCallback saveCallback = new CommandActionCallback(editor, 0, previousCommand);
            final ParseFile parseFile = audioEditor.audioFile;
            // copy the recorded audio into the local file of the uploaded parse file
            if (parseFile != null && parseFile.url != null) {
                final File file = FileManager.getInstance().getFile(audioEditor.audioFile.name, "audio");
                Files.copy(audioEditor.recorder.tempFile, file);
                saveCallback.onDone();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
            return;
        }
        final DbCommand command = editor.commandsDao.saveCommand(parseCommand);

        CloudAccountSyncManager.instance.sendSyncRequest(MonitorsCloudAccountSyncItemsConfiguration.commandsSyncItem);
        CommandsManager.notifyCommandsChanged();
        callback.onSuccess(command);

        // only newly created commands are logged
        if (editor.command == null) {
            final AnalyticsEventLogger analyticsLogger = AnalyticsEventLogger.getInstance();
            // Counted after saveCommand, so the new command is included: two stored before gives
            // 3.
            final Integer commandsCount = editor.commandsDao.getAllCommands().size();
            final HashMap<String, Object> params = new HashMap<>();
            params.put("commands_count", commandsCount);
            analyticsLogger.inbound.logEvent("command_created", params);
        }
    }

    @Override
    public void onError(@Nonnull Exception error) {
        callback.onError(error);
    }
}
