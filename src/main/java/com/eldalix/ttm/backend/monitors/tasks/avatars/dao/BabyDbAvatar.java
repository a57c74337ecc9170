/*
 * Stores a baby avatar in two columns. The skin color goes as a JSON key into moreDataJson, and
 * the whole appearance goes as a base64-encoded PbCustomBaby.AvatarCustomization into
 * avatarCustomization. parseAppearance decodes that protobuf back into appearance. loadFromJson
 * only restores skinColor. updateSerialized writes both columns from the current fields.
 * setAvatarAppearance and parseAppearance copy the appearance's skin color into skinColor, so the
 * JSON key and the protobuf agree once updateSerialized runs.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars.dao;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.AvatarAppearance;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.ClothingColor;
import com.eldalix.ttm.backend.monitors.types.SkinColor;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

import pb.PbCustomBaby;

public class BabyDbAvatar extends DbAvatar {

    public SkinColor skinColor = SkinColor.LIGHT;
    public BabyAvatarAppearance appearance = BabyAvatarAppearance.defaultForSex(getSex());

    public BabyDbAvatar() {
        // Field initializers run before this body, so skinColor and appearance are already set
        // when updateSerialized reads them.
        updateSerialized();
    }

    /** The look, as the editor screens name it. */
    public BabyAvatarAppearance getAvatarAppearance() {
        return appearance;
    }

    public void setAvatarAppearance(BabyAvatarAppearance appearance) {
        this.appearance = appearance;
        // Keeps skinColor equal to the appearance's color, because updateSerialized writes the
        // field to JSON and the appearance's color to the protobuf.
        this.skinColor = appearance.skinColor;
    }

    @Override
    public final void parseAppearance(String appearance) {
        // A null or empty string skips decoding and goes straight to the default below.
        if (!Strings.isNullOrEmpty(appearance)) {
            try {
                PbCustomBaby.AvatarCustomization customization =
                        PbCustomBaby.AvatarCustomization.parseFrom(BaseEncoding.base64().decode(appearance));
                this.appearance = BabyAvatarAppearance.fromProto(customization);
                this.skinColor = this.appearance.skinColor;
                return;
            } catch (InvalidProtocolBufferException e1) {
                // A protobuf parse failure is only printed, and control falls through to the
                // default appearance.
                e1.printStackTrace();
            }
        }
        // The default keeps the current skinColor field. For example, a DARK value set earlier by
        // loadFromJson survives when no customization is stored.
        this.appearance = BabyAvatarAppearance
                .defaultForSex(getSex())
                .withSkinColor(this.skinColor);
    }

    @Override
    public final void loadFromJson(JSONObject json) {
        // org.json's optString returns "" for a missing key, so an absent key leaves LIGHT.
        String skinColorName = json.optString("skinColor");
        SkinColor parsedSkinColor = SkinColor.LIGHT;

        if (skinColorName != null && !skinColorName.isEmpty()) {
            for(SkinColor color : SkinColor.values()) {
                // Matches on the enum's stored string value, not its constant name. An unknown
                // name such as "blue" leaves LIGHT.
                if (color.value.equals(skinColorName)) {
                    parsedSkinColor = color;
                    break;
                }
            }
        }

        // Only skinColor changes here; appearance stays as it was until parseAppearance or
        // setAvatarAppearance.
        this.skinColor = parsedSkinColor;
    }

    public final void updateSerialized() {
        try {
            JSONObject jsonObj = getMoreData();
            jsonObj.put("skinColor", skinColor.value);
            String serialized = jsonObj.toString();

            set(BaseDbAvatar.moreDataJson, serialized);

        } catch (JSONException e) {
            // A JSON failure is only printed; the protobuf column below is still written.
            e.printStackTrace();
        }

        BabyAvatarAppearance current = this.appearance;
        PbCustomBaby.AvatarCustomization.Builder builder = PbCustomBaby.AvatarCustomization.newBuilder();

        // Each part is mapped to its protobuf enum by number. forNumber returns null for a number
        // the proto does not define, and protobuf builder setters reject null.
        PbCustomBaby.SkinColor protoSkinColor = PbCustomBaby.SkinColor.forNumber(current.skinColor.number);
        builder.setSkinColor(protoSkinColor);

        ClothingColor clothingColor = current.accessoryColor;
        // The accessory color must be a single color; a dual color throws IllegalStateException
        // before anything is stored.
        Preconditions.checkState(clothingColor.isSingle(), "Unable to get single color proto for dual color.");
        PbCustomBaby.SingleClothingColor protoClothingColor = PbCustomBaby.SingleClothingColor.forNumber(clothingColor.value);
        builder.setAccessoryColor(protoClothingColor);

        PbCustomBaby.Clothes protoClothes = PbCustomBaby.Clothes.forNumber(current.clothes.value);
        builder.setClothes(protoClothes);

        PbCustomBaby.Eye protoEye = PbCustomBaby.Eye.forNumber(current.eye.value);
        builder.setEye(protoEye);

        PbCustomBaby.Nose protoNose = PbCustomBaby.Nose.forNumber(current.nose.value);
        builder.setNose(protoNose);

        PbCustomBaby.HairColor protoHairColor = PbCustomBaby.HairColor.forNumber(current.hairColor.value);
        builder.setHairColor(protoHairColor);

        PbCustomBaby.Accessory protoAccessory = PbCustomBaby.Accessory.forNumber(current.accessory.value);
        builder.setAccessory(protoAccessory);

        PbCustomBaby.Cheek protoCheek = PbCustomBaby.Cheek.forNumber(current.cheek.value);
        builder.setCheek(protoCheek);

        PbCustomBaby.Hair protoHair = PbCustomBaby.Hair.forNumber(current.hair.value);
        builder.setHair(protoHair);

        // The second clothing color may be either a single or a dual color
        ClothingColor secondColor = current.clothingColor;
        // The same int value is read as a SingleClothingColor or a DualClothingColor depending on
        // isSingle. Only one of the two setters is called, so the value's meaning depends on the
        // branch taken.
        boolean single = secondColor.isSingle();
        int secondColorValue = secondColor.value;
        if (single) {
            Preconditions.checkState(secondColor.isSingle(), "Unable to get single color proto for dual color.");
            PbCustomBaby.SingleClothingColor protoSingleColor = PbCustomBaby.SingleClothingColor.forNumber(secondColorValue);
            builder.setSingleClothesColor(protoSingleColor);
        } else {
            Preconditions.checkState(!secondColor.isSingle(), "Unable to get dual color proto for single color.");
            PbCustomBaby.DualClothingColor protoDualColor = PbCustomBaby.DualClothingColor.forNumber(secondColorValue);
            builder.setDualClothesColor(protoDualColor);
        }

        PbCustomBaby.AvatarCustomization message = builder.build();
        // Standard base64 of the message bytes, the inverse of the decode in parseAppearance.
        String encoded = BaseEncoding.base64().encode(message.toByteArray());
        set(BaseDbAvatar.avatarCustomization, encoded);
    }

    @Override
    @Nonnull
    public final AvatarAppearance getAppearance() {
        // Returns the same object as getAvatarAppearance, typed as the shared AvatarAppearance.
        return this.appearance;
    }

}
