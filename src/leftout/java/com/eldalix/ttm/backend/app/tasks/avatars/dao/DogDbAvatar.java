/*
 * Gives dog avatars a breed, held in a field and also under "breed" in the avatar's extra-data
 * JSON.
 */
package com.eldalix.ttm.backend.app.tasks.avatars.dao;

import com.eldalix.ttm.backend.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.model.DbAvatar;

import org.json.JSONException;
import org.json.JSONObject;

public class DogDbAvatar extends DbAvatar {

    public String breed;

    @Override
    public void applyJson(JSONObject moreData) {
        // A missing key gives an empty string, and the payload JSON is not rewritten here.
        breed = moreData.optString("breed");
    }

    public DogDbAvatar setBreed(String breed) {
        this.breed = breed;

        try {
            JSONObject json = getPayloadJson();

            // With org.json a null breed removes the key rather than storing a value.
            json.put("breed", this.breed);

            String jsonString = json.toString();
            setValue(BaseDbAvatar.BASE_MORE_DATA_JSON, jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }
}
