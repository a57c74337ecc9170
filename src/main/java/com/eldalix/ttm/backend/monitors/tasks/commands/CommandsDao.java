package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.eldalix.ttm.backend.common.dao.AbstractDao;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.monitors.database.model.DbCommand;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ORM encapsulation of command entity.
 */

public class CommandsDao extends AbstractDao<DbCommand>
{
    //<editor-fold desc="Public methods">

    /**
     * Insert or update command entity.
     */
    public DbCommand saveCommand( @Nonnull ParseCommand parseCommand )
    {
        // get properties of parsed command entity
        String serverId = parseCommand.id;
        String name = parseCommand.name;
        CommandIcon icon = parseCommand.icon;
        CommandColor color = parseCommand.color;
        ParseFile parseFile = parseCommand.audioFile;
        String audioFileName = parseFile.name;
        long audioDuration = parseCommand.duration;
        // The audio file name is stored on its own because sync compares it with the server's name
        // to decide whether to download the audio again.
        String parseAudioFileJson = parseFile.toJSON().toString();

        // find command entity in local database, or create a new one
        DbCommand command = findCommandById( serverId );

        // The order is set only on creation, so updates from the server keep a command's local
        // position.
        if( command == null )
        {
            command = new DbCommand();

            // if this command is new, set its order to last in list
            ArrayList<DbCommand> commands = getAllCommands();
            // getAllCommands sorts by sequence ascending, so the last element holds the
            // highest order. Example: orders 0, 1, 4 give 5. An empty table starts at 0.
            int order = commands.isEmpty() ? 0 : commands.get( commands.size() - 1 ).get( BaseDbCommand.sequence ) + 1;
            command.set( BaseDbCommand.sequence, order );
        }

        // update command entity properties
        command.set( BaseDbCommand.serverId, serverId );
        command.set( BaseDbCommand.name, name );
        command.set( BaseDbCommand.icon, icon == null ? null : icon.name() );
        command.setColor( color );
        command.set( BaseDbCommand.audioFileName, audioFileName );
        command.set( BaseDbCommand.parseAudioFileJson, parseAudioFileJson );
        command.set( BaseDbCommand.audioDuration, audioDuration );

        // insert or update
        database.persist( command );

        return command;
    }

    /**
     * Returns all commands in local database.
     */
    @Nonnull
    public ArrayList<DbCommand> getAllCommands()
    {
        // query all commands, ordered by sequence ascending
        Query query = new Query( BaseDbCommand.PROPERTIES );
        query.orderBy( Order.asc( BaseDbCommand.sequence ) );

        return database.queryModels( DbCommand.class, query );
    }

    /** The commands in their order, as the screens name it. */
    @Nonnull
    public ArrayList<DbCommand> fetchCommands()
    {
        return getAllCommands();
    }

    /**
     * Find a command entity by its server id.
     */
    @Nullable
    public DbCommand findCommandById( @Nonnull String id )
    {
        Query query = new Query( BaseDbCommand.PROPERTIES );
        query.where( BaseDbCommand.serverId.eq( id ) );
        query.limit( 1 );

        ArrayList<DbCommand> models = database.queryModels( DbCommand.class, query );
        // An unknown id gives null; if several rows match, the first returned one is used.
        if( models.isEmpty() )
        {
            return null;
        }
        else
        {
            return models.get( 0 );
        }
    }

    //</editor-fold>
}
