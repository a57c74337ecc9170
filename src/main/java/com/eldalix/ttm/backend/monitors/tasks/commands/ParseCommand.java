/*
 * Immutable description of a command as the cloud returns it, including the Parse file that holds
 * its audio. fromJson builds one from a JSON object and requires objectId, icon, color,
 * audioDuration and audioFile, while name is optional.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

public class ParseCommand {

    public final String id;
    public final String name;
    public final CommandIcon icon;
    public final CommandColor color;
    public final ParseFile audioFile;

    public final long duration;

    public ParseCommand(@Nonnull String id, @Nullable String name, @Nonnull CommandIcon icon, @Nonnull CommandColor color, @Nonnull ParseFile audioFile, long duration) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.audioFile = audioFile;
        this.duration = duration;
    }


    /**
     * Create ParseCommand object from json representation.
     *
     * @param jsonObject The json representation.
     * @return ParseCommand object or null, if it can not be parsed.
     */
    @Nullable
    public static ParseCommand fromJson(JSONObject jsonObject) {
        try {
            String id = jsonObject.getString("objectId");
            // optString returns an empty string rather than null when name is absent.
            String commandName = jsonObject.optString("name");
            String iconString = jsonObject.getString("icon");
            String colorString = jsonObject.getString("color");
            // An unknown icon string falls back to STAY instead of failing, and an unknown color
            // string falls back to ORANGE in the same way.
            CommandIcon commandIcon = CommandIcon.STAY;
            for (CommandIcon icon : CommandIcon.values()) {
                // Matching is exact and case-sensitive against each enum constant's value.
                if (icon.getValue().equals(iconString)) {
                    commandIcon = icon;
                    break;
                }
            }

            CommandColor commandColor = CommandColor.ORANGE;
            for (CommandColor color : CommandColor.values()) {
                if (color.getValue().equals(colorString)) {
                    commandColor = color;
                    break;
                }
            }

            // getLong throws if audioDuration is missing or not numeric, and control then lands in
            // the catch below.
            long commandDuration = jsonObject.getLong("audioDuration");

            JSONObject commandAudioFile = jsonObject.getJSONObject("audioFile");
            ParseFile parseFile = new ParseFile(commandAudioFile);

            return new ParseCommand(id, commandName, commandIcon, commandColor, parseFile, commandDuration);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
