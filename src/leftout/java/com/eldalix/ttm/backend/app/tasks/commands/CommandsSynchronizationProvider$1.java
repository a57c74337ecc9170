/*
 * Callback for the command list fetch of CommandsSynchronizationProvider: an error goes straight
 * to the provider's future, while a loaded list becomes the provider's pending queue, its server
 * ids go to a database call, and the sync loop starts.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.eldalix.ttm.backend.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.model.DbCommand;

import java.util.ArrayList;

import javax.annotation.Nonnull;

// synchronize command list
public class CommandsSynchronizationProvider$1 implements CommandsCloudCode.GetCommandsCallback {
    public final CommandsSynchronizationProvider outerProvider;
    public final CommandsSynchronizationProvider provider;

    public CommandsSynchronizationProvider$1(CommandsSynchronizationProvider outerProvider, CommandsSynchronizationProvider provider) {
        this.outerProvider = outerProvider;
        this.provider = provider;
    }

    @Override
    public void onError(@Nonnull Exception exception) {

        outerProvider.future.v( exception);
    }

    @Override
    public void onCommandsLoaded(@Nonnull ArrayList<ParseCommand> commands) {

        provider.pendingCommands = commands;

        // remove deleted commands, which are not present in the list
        ArrayList<String> ids = new ArrayList<>();
        // Ids are gathered before syncNextCommand runs, because that method drains this same list
        // by removing entries from its head.
        for (ParseCommand command : provider.pendingCommands) {
            ids.add(command.objectId);
        }

        provider.commandsDao.database.h(DbCommand.class, BaseDbCommand.serverId.n(ids));

        // sync next command
        provider.syncNextCommand();
    }
}
