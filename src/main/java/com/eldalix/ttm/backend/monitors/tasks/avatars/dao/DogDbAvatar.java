/*
 * Stores a dog avatar. A breed string goes into the moreDataJson column, and the appearance goes
 * as a base64-encoded PbCustomDog.AvatarCustomization holding only a breed number. The breed
 * string and appearance.breed are separate fields. setAvatarAppearance and parseAppearance change
 * only the appearance, and loadFromJson changes only the string. updateSerialized writes both
 * columns from the current fields.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars.dao;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.AvatarAppearance;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogAvatarAppearance;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogBreed;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

import pb.PbCustomDog;

public class DogDbAvatar extends DbAvatar {

    public String breed;
    public DogAvatarAppearance appearance = new DogAvatarAppearance(DogBreed.DEFAULT);

    public DogDbAvatar() {
        // breed is still null here, and org.json's put with a null value removes the key instead
        // of storing one.
        updateSerialized();
    }

    /** The look, as the editor screens name it. */
    public DogAvatarAppearance getAvatarAppearance() {
        return appearance;
    }

    public void setAvatarAppearance(DogAvatarAppearance appearance) {
        this.appearance = appearance;
    }

    @Override
    public final void parseAppearance(String appearance) {
        if (!Strings.isNullOrEmpty(appearance)) {
            try {
                PbCustomDog.BreedAppearance dogBreedAppearance = PbCustomDog.AvatarCustomization
                        .parseFrom(BaseEncoding.base64().decode(appearance))
                        .getBreedAppearance();

                DogBreed breed;

                try {

                    // In protobuf-java, getNumber on an UNRECOGNIZED value throws
                    // IllegalArgumentException, which the catch below turns into DEFAULT.
                    int breedAppearanceNum = dogBreedAppearance.getNumber();
                    breed = DogBreed.DEFAULT;

                    // Negative numbers skip the search. A number with no matching DogBreed, for
                    // example 99, also keeps DEFAULT.
                    if (breedAppearanceNum >= 0) {
                        for (DogBreed _breed: DogBreed.values()) {
                            if (_breed.number == breedAppearanceNum) {
                                breed = _breed;
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                    breed = DogBreed.DEFAULT;
                    DogBreed.LOGGER.info("Recieved UNRECOGNIZED protobuff enum value, will use fallback to default value.");
                }

                this.appearance = new DogAvatarAppearance(breed);
                return;

            } catch (InvalidProtocolBufferException e) {
                // A parse failure is only printed and falls through to the DEFAULT appearance
                // below.
                e.printStackTrace();
            }
        }
        this.appearance = new DogAvatarAppearance(DogBreed.DEFAULT);
    }

    @Override
    public final void loadFromJson(JSONObject json) {
        // optString yields "" when the key is absent.
        this.breed = json.optString("breed");
    }

    public final void updateSerialized()  {
        try {
            JSONObject jsonObj = getMoreData();
            jsonObj.put("breed", breed);
            String serialized = jsonObj.toString();

            set(BaseDbAvatar.moreDataJson, serialized);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DogAvatarAppearance current = this.appearance;
        PbCustomDog.AvatarCustomization.Builder builder = PbCustomDog.AvatarCustomization.newBuilder();
        // The breed number must exist in PbCustomDog.BreedAppearance, because forNumber returns
        // null otherwise and the builder setter rejects null.
        PbCustomDog.BreedAppearance protoBreedAppearance = PbCustomDog.BreedAppearance.forNumber(current.breed.number);
        builder.setBreedAppearance(protoBreedAppearance);
        PbCustomDog.AvatarCustomization message = builder.build();
        String encoded = BaseEncoding.base64().encode(message.toByteArray());
        set(BaseDbAvatar.avatarCustomization, encoded);
    }

    @Override
    @Nonnull
    public final AvatarAppearance getAppearance() {
        return this.appearance;
    }

}
