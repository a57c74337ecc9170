/*
 * Synchronizes the command list from the cloud into the local database one command at a time.
 * synchronize stores the caller's future and calls the getCommands cloud function, whose result
 * goes through CommandsSynchronizationProvider$1 to fill pendingCommands and start
 * syncNextCommand. Each step takes the head of the queue and either downloads changed audio,
 * continuing in CommandsSynchronizationProvider$2, or saves the row directly, until an empty queue
 * is reported to the future. Every step reads the future, so synchronize must run before
 * syncNextCommand.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.SynchronizationProvider;
import com.eldalix.ttm.backend.core.files.FileManager;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.ParseFileRequest;
import com.eldalix.ttm.backend.core.network.parseapi.ParseRequest;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.model.DbCommand;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Provides command list synchronization from cloud to local database.
 */

public class CommandsSynchronizationProvider implements SynchronizationProvider
{
    //<editor-fold desc="Inner objects">
    public final CommandsDao commandsDao;
    public final CommandsCloudCode cloudCode;

    public final FileManager fileManager;

    /**
     * Set only by synchronize; both callback classes and syncNextCommand report outcomes to it.
     */
    public SettableFuture future;

    /**
     * Queue shared with CommandsSynchronizationProvider$1, which replaces it with each loaded
     * list; syncNextCommand consumes it from the front.
     */
    public ArrayList<ParseCommand> pendingCommands;
    //</editor-fold>

    //<editor-fold desc="Constructor and initialization">
    public CommandsSynchronizationProvider()
    {
        this.commandsDao = new CommandsDao();
        this.cloudCode = new CommandsCloudCode();

        this.fileManager = FileManager.getInstance();

        this.pendingCommands = new ArrayList<>();
    }
    //</editor-fold>

    //<editor-fold desc="Synchronization steps">
    public final void syncNextCommand()
    {
        if( pendingCommands.isEmpty() )
        {
            future.u( null );
            return;
        }

        ParseCommand parseCommand = pendingCommands.remove( 0 );
        ParseFile parseFile = parseCommand.audioFile;
        DbCommand dbCommand = commandsDao.findCommandById( parseCommand.objectId );

        // A download is needed when there is no local row, the row has no audio name, or the name
        // differs. Example: local a.ogg and cloud b.ogg downloads b.ogg; matching names only
        // refresh the stored metadata.
        if( dbCommand == null || dbCommand.getAudioFileName() == null || !dbCommand.getAudioFileName().equals( parseFile.name ) )
        {
            // if command do not exist in local database or audio file has changed
            // download audio data from command parse file
            CommandsSynchronizationProvider$2 handler = new CommandsSynchronizationProvider$2( this, parseFile, dbCommand, parseCommand );
            ParseRequest request = new ParseFileRequest( parseFile.url, "GET" );
            // Null data is treated as a failed download, and the loop then stops at this command.
            parseFile.httpClient.execute( request.httpRequest, data ->
            {
                if( data != null )
                {
                    handler.onSuccess( data );
                }
                else
                {
                    handler.onFailure();
                }
            } );
        }
        else
        {
            saveCommandAndContinue( parseCommand );
        }
    }

    /**
     * Runs synchronously, so a run of commands with unchanged audio is processed through nested
     * calls without waiting on the network.
     */
    public final void saveCommandAndContinue( ParseCommand parseCommand )
    {
        // save command to local database
        commandsDao.saveCommand( parseCommand );

        // sync next command
        syncNextCommand();
    }
    //</editor-fold>

    //<editor-fold desc="SynchronizationProvider">
    @Override
    public CloudAccountSyncItem getSyncItem()
    {
        return CloudAccountSyncItem.COMMANDS;
    }

    @Override public void synchronize( SettableFuture future )
    {
        this.future = future;

        CommandsSynchronizationProvider$1 callback = new CommandsSynchronizationProvider$1( this, this );
        ParseCloud.callFunction( "getCommands", null, ( response, error ) ->
        {
            // if error, relay error
            if( response == null )
            {
                callback.onError( error );
                return;
            }

            // parse all returned commands
            ArrayList<ParseCommand> commands = new ArrayList<>();
            // A missing result array yields an empty list, and entries that fail to parse are
            // skipped.
            JSONArray results = response.optJSONArray( "result" );
            if( results != null )
            {
                for( int i = 0; i < results.length(); i++ )
                {
                    ParseCommand command = ParseCommand.fromJson( results.optJSONObject( i ) );
                    if( command != null )
                    {
                        commands.add( command );
                    }
                }
            }

            callback.onCommandsLoaded( commands );
        }, true );
    }
    //</editor-fold>
}
