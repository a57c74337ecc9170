/*
 * Brings the local command table in line with the command list from cloud code and downloads each
 * command's audio file, completing the given SettableFuture when finished. execute fetches the
 * list and deletes local commands whose server id is absent from it. processNextCommand then works
 * through the list one entry at a time, and the next entry starts only after the current one is
 * saved, so downloads run strictly in sequence. The future is set to null once the list is empty,
 * or set to an exception on the first failure, which stops all further processing.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.google.common.io.Files;
import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseFileRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseHttpResponseHandler;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFileDownloadCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.SynchronizationProvider;
import com.eldalix.ttm.backend.monitors.app.MonitorsCloudAccountSyncItemsConfiguration;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;

import java.io.File;
import java.util.ArrayList;

import javax.annotation.Nonnull;

public class CommandsSynchronizationProvider implements SynchronizationProvider {

    public final CommandsDao commandsDao = new CommandsDao();

    public final CommandsCloudCode cloudCode = new CommandsCloudCode();

    public final FileManager fileManager = FileManager.getInstance();

    /**
     * Kept by execute so that the asynchronous callbacks can complete it later.
     */
    public SettableFuture future;

    /**
     * Queue of commands still to process; processNextCommand consumes it from the front.
     */
    public ArrayList<ParseCommand> commands = new ArrayList<>();

    @Override
    public final void execute(SettableFuture future) {
        this.future = future;

        ParseCloud.callFunction("getCommands", null, new CloudResultHandler(2, new CommandsCloudCode.GetCommandsCallback() {
            @Override
            public void onCommandsLoaded(@Nonnull ArrayList<ParseCommand> commands) {
                CommandsSynchronizationProvider.this.commands = commands;
                ArrayList<String> ids = new ArrayList<>();
                for (ParseCommand c : CommandsSynchronizationProvider.this.commands) {
                    ids.add(c.id);
                }
                // remove deleted commands, which are not present in the list
                commandsDao.database.deleteWhere(DbCommand.class, BaseDbCommand.serverId.notIn(ids));

                // and continue with downloading audio file
                processNextCommand();
            }

            @Override
            public void onError(@Nonnull Exception e) {
                CommandsSynchronizationProvider.this.future.setException(e);
            }
        }), true);

    }

    public final void processNextCommand() {
        // An empty list ends the sync successfully; this is also the path taken when the server
        // returns no commands at all.
        if (commands.isEmpty()) {
            future.set(null);
            return;
        }

        final ParseCommand command = commands.remove(0);
        final ParseFile audioFile = command.audioFile;

        // if there is already command with same id, check audio file name
        final DbCommand existingCommand = commandsDao.findCommandById(command.id);
        // A download is skipped only when the stored file name equals the server's file name
        // exactly; the command is still saved before moving on.
        if (existingCommand != null && existingCommand.getAudioFileName() != null && existingCommand.getAudioFileName().equals(audioFile.name)) {
            // same audio file, no need to download it again
            commandsDao.saveCommand(command);
            // This call runs synchronously, so each unchanged command in a row adds one stack
            // frame.
            processNextCommand();
            return;
        }

        IParseFileDownloadCallback callback = new IParseFileDownloadCallback() {
            @Override
            public void onSuccess(byte[] data) {
                try {
                    // The new file is written before the old one is deleted, so if the write
                    // throws, the old file remains and the future fails.
                    Files.asByteSink(fileManager.getFile(audioFile.name, "audio")).write(data);
                    if (existingCommand != null && existingCommand.getAudioFileName() != null) {
                        // delete old file
                        File oldFile = fileManager.getFile(existingCommand.getAudioFileName(), "audio");
                        // if old file exists, delete it
                        if (oldFile != null) {
                            oldFile.delete();
                        }
                    }
                    // Saving only after the file is on disk keeps the database from pointing at an
                    // audio file that has not been written yet.
                    commandsDao.saveCommand(command);
                    processNextCommand();
                } catch (Exception e) {
                    future.setException(e);
                }
            }

            @Override
            public void onFailure() {
                // A single failed download ends the whole sync, and the remaining commands are
                // left unprocessed.
                future.setException(new Exception("Can not fetch command audio data."));
            }
        };
        HttpRequest request = new ParseFileRequest(audioFile.url, "GET").request;
        audioFile.httpClient.send(request, new ParseHttpResponseHandler(1, callback));
    }

    @Override
    public final CloudAccountSyncItem getSyncItem() {
        return MonitorsCloudAccountSyncItemsConfiguration.commandsSyncItem;
    }
}
