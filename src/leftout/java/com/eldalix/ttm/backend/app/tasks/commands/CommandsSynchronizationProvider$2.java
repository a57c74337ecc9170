/*
 * Handles the downloaded audio bytes for one command during synchronization: it stores the data
 * under the cloud file's name, removes the previously stored audio file, saves the command row and
 * moves the sync loop on to the next command. Any failure, thrown or reported, goes to the
 * provider's future and ends the loop, since syncNextCommand is then not called.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.google.common.io.Files;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFileDownloadCallback;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.model.DbCommand;

// download audio data from command parse file
public class CommandsSynchronizationProvider$2 implements IParseFileDownloadCallback {
    public final CommandsSynchronizationProvider outerProvider;
    public final ParseFile audioFile;
    public final DbCommand command;
    public final ParseCommand parseCommand;

    public CommandsSynchronizationProvider$2(CommandsSynchronizationProvider outerProvider, ParseFile audioFile, DbCommand command, ParseCommand parseCommand) {
        this.outerProvider = outerProvider;
        this.audioFile = audioFile;
        this.command = command;
        this.parseCommand = parseCommand;
    }

    @Override
    public void onSuccess(byte[] data) {

        try {
            //save audio file
            Files.a( outerProvider.fileManager.getFile( audioFile.name, "audio" )).b(data);

            // delete old audio file, if any
            if( command != null && command.getAudioFileName() != null )
            {
                // The old name always differs from the new one here, because a download only
                // starts when the names differ or no local name exists, so this never deletes the
                // file just written.
                outerProvider.fileManager.deleteFile( command.getAudioFileName(), "audio" );
            }

            // save command to local database
            outerProvider.commandsDao.saveCommand( parseCommand );

            // sync next command
            outerProvider.syncNextCommand();

        }
        catch( Exception e )
        {
            outerProvider.future.v( e );
        }
    }


    @Override
    public void onFailure() {
        outerProvider.future.v( new Exception( "Can not fetch command audio data." ) );
    }
}
