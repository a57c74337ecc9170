/*
 * Immutable value built from one command object in a cloud function result, used by the sync and
 * edit handlers.
 */
package com.eldalix.ttm.backend.app.tasks.commands;

import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * A parse command obtained from Cloud Code.
 */

public class ParseCommand
{
    //<editor-fold desc="Public objects">
    @Nonnull public final String objectId;
    @Nullable public final String name;
    @Nonnull public final CommandIcon icon;
    @Nonnull public final CommandColor color;
    @Nonnull public final ParseFile audioFile;
    public final long audioDuration;

    //</editor-fold>

    //<editor-fold desc="Constructor and initialization">
    public ParseCommand( @Nonnull String objectId, @Nullable String name, @Nonnull CommandIcon icon, @Nonnull CommandColor color, @Nonnull ParseFile audioFile,
        long audioDuration )
    {
        this.objectId = objectId;
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.audioFile = audioFile;
        this.audioDuration = audioDuration;
    }

    /**
     * Returns null instead of throwing: a null argument, a missing or mistyped objectId, icon,
     * color, audioDuration or audioFile, or any exception from CommandIcon.fromValue,
     * CommandColor.fromValue or the ParseFile constructor is caught, its stack trace printed, and
     * null returned.
     */
    @Nullable public static ParseCommand fromJson( JSONObject objectData )
    {
        try
        {
            String objectId = objectData.getString( "objectId" );
            // name is the only optional key; a missing name does not make the parse fail.
            String name = objectData.optString( "name" );
            String iconValue = objectData.getString( "icon" );
            String colorValue = objectData.getString( "color" );
            CommandIcon icon = CommandIcon.fromValue( iconValue );
            CommandColor color = CommandColor.fromValue( colorValue );
            long audioDuration = objectData.getLong( "audioDuration" );

            JSONObject audioFile = objectData.getJSONObject( "audioFile" );
            ParseFile parseFile = new ParseFile( audioFile );

            return new ParseCommand( objectId, name, icon, color, parseFile, audioDuration );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return null;
    }
    //</editor-fold>
}
