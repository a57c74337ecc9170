/*
 * Converts between the server's avatar JSON and local DbAvatar rows. toMap builds cloud-function
 * parameters from a stored avatar. toDbAvatar builds a fresh DbAvatar from a reply object kept as
 * received. objectId is read up front so sync can match server avatars to local rows by key.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseDate;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.DogDbAvatar;
import com.eldalix.ttm.backend.monitors.types.Sex;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseAvatar {
    public final JSONObject json;
    public String objectId;

    /**
     * If "objectId" is missing or not a string, the trace is printed and objectId stays null.
     */
    public ParseAvatar(JSONObject json) {
        this.json = json;
        try {
            this.objectId = json.getString("objectId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keys with null values are left out, apart from name, sex and avatarId. The image goes out as
     * its url alone, while replies carry a file object under the same key. The birth date goes out
     * as "birthDateTime" but is read back from "birthDate".
     */
    public static Map<String, Object> toMap(DbAvatar avatar) {
        Map<String, Object> object = new HashMap<>();

        object.put("name", avatar.getName());
        object.put("sex", avatar.getSex());
        object.put("avatarId", avatar.getServerId());
        if (avatar.getParseProfileImageFileJson() != null) {
            object.put("profileImageFile", avatar.getParseFile().url);
        }
        if (avatar.getBirthDate() != null) {
            object.put("birthDateTime", avatar.getBirthDate());
        }
        // If the extra data cannot be built, only "moreDataJson" is left out and the rest of the
        // map is still sent.
        try {
            object.put("moreDataJson", avatar.getMoreData());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The customized look (the avatarCustomization column) travels with the avatar.
        if (avatar.get(BaseDbAvatar.avatarCustomization) != null) {
            object.put("avatarCustomization", avatar.get(BaseDbAvatar.avatarCustomization));
        }

        // Only DogDbAvatar contributes "breed", and only when it is set.
        if (avatar instanceof DogDbAvatar) {
            String breed = ((DogDbAvatar) avatar).breed;
            if (breed != null) {
                object.put("breed", breed);
            }
        }

        return object;
    }

    @Nullable
    public DbAvatar toDbAvatar() {
        DbAvatar avatar = DbAvatar.create();
        try {
            String serverId = json.getString("objectId");
            String name = json.getString("name");
            Sex sex = Sex.fromValue(json.getString("sex"));
            boolean deleted = json.getBoolean("deleted");
            JSONObject payloadJson = json.optJSONObject("moreDataJson");

            JSONObject parseFileJson = json.optJSONObject("profileImageFile");
            ParseDate birthDate = null;
            JSONObject birthDateJson = json.optJSONObject("birthDate");
            if (birthDateJson != null) {
                birthDate = new ParseDate(birthDateJson);
            }

            avatar.set(BaseDbAvatar.serverId, serverId);
            avatar.set(BaseDbAvatar.name, name);
            avatar.setSex(sex);
            avatar.set(BaseDbAvatar.deleted, deleted);

            if (parseFileJson != null) {
                ParseFile parseFile = new ParseFile(parseFileJson);
                avatar.set(BaseDbAvatar.parseProfileImageFileJson, parseFileJson.toString());
                avatar.set(BaseDbAvatar.profileImageName, parseFile.name);
            }

            if (birthDate != null) {
                // Stored as the getTime() value of the parsed date.
                avatar.set(BaseDbAvatar.birthDate, birthDate.date.getTime());
            }

            // Extra data takes precedence. Only without it does a DogDbAvatar take "breed" from
            // the top level, and org.json's optString yields "" when that key is absent.
            if (payloadJson != null) {
                avatar.set(BaseDbAvatar.moreDataJson, payloadJson.toString());
                avatar.applyPayload();
            } else if (avatar instanceof DogDbAvatar) {
                String breed = json.optString("breed");
                DogDbAvatar dogAvatar = (DogDbAvatar) avatar;
                dogAvatar.breed = breed;
            }

            // has() guards absence only; a non-string value throws and makes the whole conversion
            // return null.
            if (json.has("avatarCustomization")) {
                avatar.set(BaseDbAvatar.avatarCustomization, json.getString("avatarCustomization"));
                avatar.parseAppearance(json.getString("avatarCustomization"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return avatar;
    }
}
