/*
 * Holds one lullaby record parsed from a JSON object, including an optional audio file.
 * fromJsonArray walks an array and passes each object entry to fromJson.
 */
package com.eldalix.ttm.backend.app.tasks.lullabies;

import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;

import java.util.ArrayList;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseLullaby {

    public String objectId;
    public LullabySource source;
    public String libraryIdentifier;
    public String name;
    public long duration;
    public Boolean looped;
    public ParseFile audioFile;

    public ParseLullaby(
        String objectId,
        LullabySource source,
        String libraryIdentifier,
        String name,
        long duration,
        Boolean looped,
        ParseFile audioFile
    ) {
        this.objectId = objectId;
        this.source = source;
        this.libraryIdentifier = libraryIdentifier;
        this.name = name;
        this.duration = duration;
        this.looped = looped;
        this.audioFile = audioFile;
    }

    @Nullable
    public static ParseLullaby fromJson(JSONObject jsonObject) {
        try {
            // Any missing or wrongly typed required key (objectId, name, duration or source)
            // throws, and the catch below turns it into a null result.
            String objectId = jsonObject.getString("objectId");
            // optString yields an empty string when the key is absent, so libraryIdentifier is
            // never null here.
            String libraryIdentifier = jsonObject.optString("libraryIdentifier");
            String name = jsonObject.getString("name");
            long duration = jsonObject.getLong("duration");
            // A missing looped key gives false through optBoolean.
            Boolean looped = jsonObject.optBoolean("looped");
            String sourceString = jsonObject.getString("source");
            // An unrecognised source string throws inside fromString and also ends in a null
            // result.
            LullabySource source = LullabySource.fromString(sourceString);
            JSONObject audioFile = jsonObject.optJSONObject("audioFile");
            // audioFile stays null when the key is absent or not an object.
            ParseFile parseFile = (audioFile != null) ? new ParseFile(audioFile) : null;

            return new ParseLullaby(objectId, source, libraryIdentifier, name, duration, looped, parseFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList<ParseLullaby> fromJsonArray(JSONArray jsonArray) {
        ArrayList<ParseLullaby> lullabies = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Entries that are not JSON objects give null here and are skipped.
            JSONObject lullaby = jsonArray.optJSONObject(i);

            if (lullaby != null)
                lullabies.add(ParseLullaby.fromJson(lullaby));
        }

        return lullabies;
    }
}
