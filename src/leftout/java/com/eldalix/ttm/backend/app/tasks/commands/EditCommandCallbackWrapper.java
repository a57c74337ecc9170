package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.common.io.Files;
import com.eldalix.ttm.backend.app.Singletons;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.app.tasks.common.AudioEditor;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.model.DbCommand;

import java.io.File;
import java.util.HashMap;

import javax.annotation.Nonnull;

import maps.MapFactory;

import playback.CommandCallback;

/**
 * This bridges the cloud save result to the editor's callback: it copies the audio locally, stores
 * the command, then announces the change.
 */
public class EditCommandCallbackWrapper implements CommandsCloudCode.EditCommandCallback {
    public final CommandEditor editor;
    public final CommandEditor.EditCommandCallback callback;

    public EditCommandCallbackWrapper(CommandEditor editor, CommandEditor.EditCommandCallback callback) {
        this.editor = editor;
        this.callback = callback;
    }

    @Override
    public void onCommandSaved(@Nonnull ParseCommand parseCommand) {
        // The lookup happens before saveCommand, so it captures the local record as it was before
        // this save.
        final DbCommand previousCommand = editor.commandsDao.findCommandById(parseCommand.objectId);

        try {
            final AudioEditor audioEditor = editor;
            final CommandCallback saveCallback = new CommandCallback(this, previousCommand);
            final ParseFile parseFile = audioEditor.parseFile;
            // copy the recorded audio into the local file of the uploaded parse file
            if (parseFile != null && parseFile.url != null) {
                final File file = FileManager.getInstance().getFile(audioEditor.parseFile.name, "audio");
                Files.c(audioEditor.recording.file, file);
                saveCallback.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
            return;
        }
        final DbCommand command = editor.commandsDao.saveCommand(parseCommand);

        // The other devices are asked to sync only after the local save, so the command is already
        // stored here when they do.
        Singletons.cloudAccountSyncManager.sendSyncRequest(CloudAccountSyncItem.COMMANDS);
        CommandsManager.notifyCommandsChanged();
        callback.onSuccess(command);

        // only newly created commands are logged
        if (editor.command == null) {
            final AnalyticsEventLogger analyticsLogger = AnalyticsEventLogger.getInstance();
            // The count is taken after the save, so it includes the command just created.
            final Integer commandsCount = editor.commandsDao.getAllCommands().size();
            final HashMap params = MapFactory.of("commands_count", commandsCount);
            analyticsLogger.tracker.logEvent("command_created", params);
        }
    }

    @Override
    public void onError(@Nonnull Exception error) {
        callback.onError(error);
    }
}
