/*
 * Holds one lullaby entry returned by the lullaby cloud query, either recorded or from the
 * library, and builds instances from JSON. parse reads one object and returns null when a required
 * field is missing or the source is unknown. parseList applies parse across an array.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;

import java.util.ArrayList;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseLullaby {
    public final String objectId;
    public final LullabySource source;
    public final String libraryIdentifier;
    public final String name;
    public final long duration;
    /**
     * Boxed, but parse always fills it from optBoolean, so parsed instances hold true or false,
     * never null.
     */
    public final Boolean looped;
    public final ParseFile audioFile;

    public ParseLullaby(String objectId, LullabySource source, String libraryIdentifier, String name, long duration, Boolean looped, ParseFile audioFile) {
        this.objectId = objectId;
        this.source = source;
        this.libraryIdentifier = libraryIdentifier;
        this.name = name;
        this.duration = duration;
        this.looped = looped;
        this.audioFile = audioFile;
    }

    @Nullable
    public static ParseLullaby parse(JSONObject lullaby) {
        try {
            String objectId = lullaby.getString("objectId");
            // Optional; optString gives an empty string rather than throwing when the key is
            // absent.
            String libraryIdentifier = lullaby.optString("libraryIdentifier");
            String name = lullaby.getString("name");
            long duration = lullaby.getLong("duration");
            // A missing or non-boolean looped value reads as false.
            Boolean looped = lullaby.optBoolean("looped");
            LullabySource source;
            String lullabySourceValue = lullaby.getString("source");
            // Only "record" and "library" are accepted; any other value throws, and the whole
            // entry parses to null.
            switch (lullabySourceValue) {
                case "record":
                    source = LullabySource.RECORD;
                    break;
                case "library":
                    source = LullabySource.LIBRARY;
                    break;
                default:
                    throw new Exception("Unknown lullaby source: " + lullabySourceValue);
            }

            ParseFile audioFile;
            // The audio file is optional and stays null when the key is absent or not an object.
            JSONObject audioFileObject = lullaby.optJSONObject("audioFile");
            if (audioFileObject != null) {
                audioFile = new ParseFile(audioFileObject);
            } else {
                audioFile = null;
            }

            return new ParseLullaby(objectId, source, libraryIdentifier, name, duration, looped, audioFile);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<ParseLullaby> parseList(JSONArray lullabies) {
        ArrayList<ParseLullaby> result = new ArrayList<>();
        // Non-object entries are skipped, while entries that fail parsing are kept as null
        // elements; an empty array gives an empty list.
        for (int i = 0; i < lullabies.length(); i++) {
            JSONObject lullaby = lullabies.optJSONObject(i);
            if (lullaby != null) {
                result.add(ParseLullaby.parse(lullaby));
            }
        }
        return result;
    }
}
