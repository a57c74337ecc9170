/*
 * Gives baby avatars a skin color, held in a field and also under "skinColor" in the avatar's
 * extra-data JSON.
 */
package com.eldalix.ttm.backend.app.tasks.avatars.dao;

import com.eldalix.ttm.backend.app.types.SkinColor;
import com.eldalix.ttm.backend.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.model.DbAvatar;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyDbAvatar extends DbAvatar {

    public SkinColor skinColor;

    /**
     * A new avatar starts light, so its payload holds "skinColor" from construction on.
     */
    public BabyDbAvatar() {
        setSkinColor(SkinColor.LIGHT);
    }

    @Override
    public void applyJson(JSONObject moreData) {
        // optString gives an empty string for a missing key, and that case falls back to light.
        // Only the field is set here; the payload JSON is not rewritten.
        String skinColorStr = moreData.optString("skinColor");
        if (skinColorStr != null && !skinColorStr.isEmpty()) {
            skinColor = SkinColor.fromValue(skinColorStr);
        } else {
            skinColor = SkinColor.LIGHT;
        }
    }

    public BabyDbAvatar setSkinColor(SkinColor skinColor) {
        this.skinColor = skinColor;

        try {
            JSONObject json = getPayloadJson();

            json.put("skinColor", this.skinColor.getValue());

            String jsonString = json.toString();
            setValue(BaseDbAvatar.BASE_MORE_DATA_JSON, jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }
}
