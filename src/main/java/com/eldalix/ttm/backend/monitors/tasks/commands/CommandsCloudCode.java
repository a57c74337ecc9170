/*
 * Helpers for cloud function calls on commands: two callback interfaces, a handler that turns a
 * getCommands response into ParseCommand objects, a builder for a command's parameter map, and a
 * handler that turns an edit response into one saved command or an error. Both handlers parse
 * through ParseCommand.fromJson, so a malformed entry surfaces as null rather than an exception.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Methods for cloud code operations on audio commands.
 */
public class CommandsCloudCode
{
    //<editor-fold desc="Interfaces">
    public interface GetCommandsCallback
    {
        void onError( @Nonnull Exception e );

        void onCommandsLoaded( @Nonnull ArrayList<ParseCommand> commands );
    }

    public interface EditCommandCallback
    {
        void onError( @Nonnull Exception e );

        void onCommandSaved( @Nonnull ParseCommand result );
    }
    //</editor-fold>

    //<editor-fold desc="Public methods">
    /**
     * Handler of the "getCommands" result: the commands that parse, in the server's order.
     */
    @Nonnull
    public static IParseFunctionCallback getCommandsHandler( @Nonnull GetCommandsCallback callback )
    {
        // A null response means the call failed and the error goes to onError; otherwise
        // onCommandsLoaded always runs, with an empty list when the result array is missing or no
        // entry parses.
        return ( response, error ) ->
        {
            // if error, relay error
            if( response == null )
            {
                callback.onError( error );
                return;
            }

            // parse all returned commands
            ArrayList<ParseCommand> commands = new ArrayList<>();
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
        };
    }

    /**
     * Creates command parameter list.
     */
    @Nonnull
    public final Map<String, Object> buildCommandParams( @Nullable String name, @Nonnull CommandIcon icon, @Nonnull CommandColor color, @Nonnull ParseFile audioFile,
        long audioDuration )
    {
        Map<String, Object> params = new HashMap<>();
        // A null name leaves the key out, so the map then has four entries instead of five.
        if( name != null )
        {
            params.put( "name", name );
        }

        // Icon and color go out in their getValue form and the file as its JSON, under the same
        // keys ParseCommand.fromJson reads.
        params.put( "icon", icon.getValue() );
        params.put( "color", color.getValue() );
        params.put( "audioFile", audioFile.toJSON() );
        params.put( "audioDuration", audioDuration );

        return params;
    }

    /**
     * Reports one outcome: onError for a null response, a missing result object or an unparseable
     * result, checked in that order, and onCommandSaved otherwise.
     */
    public final void handleEditResult( @Nullable JSONObject response, @Nullable ParseException e, @Nonnull EditCommandCallback callback )
    {
        // if error, relay error
        if( response == null )
        {
            callback.onError( e );
            return;
        }

        // get results object
        JSONObject object = response.optJSONObject( "result" );
        if( object == null )
        {
            callback.onError( new Exception( "No result" ) );
            return;
        }

        // parse result object
        ParseCommand result = ParseCommand.fromJson( object );
        if( result == null )
        {
            callback.onError( new Exception( "Can not parse command json." ) );
            return;
        }

        callback.onCommandSaved( result );
    }
    //</editor-fold>
}
