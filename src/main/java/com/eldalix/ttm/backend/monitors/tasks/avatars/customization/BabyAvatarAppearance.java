package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

import com.eldalix.ttm.backend.monitors.types.Sex;
import com.eldalix.ttm.backend.monitors.types.SkinColor;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbCustomBaby;

/**
 * A baby avatar's look, part by part. Immutable: a change is a new appearance.
 */
public final class BabyAvatarAppearance implements AvatarAppearance {
    @Nonnull public final SkinColor skinColor;
    @Nonnull public final Accessory accessory;
    /** Single colors only: the proto keeps the accessory's color as a single color. */
    @Nonnull public final ClothingColor accessoryColor;
    @Nonnull public final Clothes clothes;
    @Nonnull public final ClothingColor clothingColor;
    @Nonnull public final Cheek cheek;
    @Nonnull public final Eye eye;
    @Nonnull public final Nose nose;
    @Nonnull public final Hair hair;
    @Nonnull public final HairColor hairColor;

    public BabyAvatarAppearance(@Nonnull SkinColor skinColor, @Nonnull Accessory accessory, @Nonnull ClothingColor accessoryColor,
                                @Nonnull Clothes clothes, @Nonnull ClothingColor clothingColor, @Nonnull Cheek cheek,
                                @Nonnull Eye eye, @Nonnull Nose nose, @Nonnull Hair hair, @Nonnull HairColor hairColor) {
        this.skinColor = skinColor;
        this.accessory = accessory;
        this.accessoryColor = accessoryColor;
        this.clothes = clothes;
        this.clothingColor = clothingColor;
        this.cheek = cheek;
        this.eye = eye;
        this.nose = nose;
        this.hair = hair;
        this.hairColor = hairColor;
    }

    /**
     * The look a new avatar starts with: a bow and pink for a girl, blue for a boy (and for no sex).
     */
    @Nonnull
    public static BabyAvatarAppearance defaultForSex(@Nullable Sex sex) {
        boolean female = sex == Sex.FEMALE;
        ClothingColor color = female ? ClothingColor.PINK : ClothingColor.BLUE;
        return new BabyAvatarAppearance(SkinColor.LIGHT, female ? Accessory.BOW : Accessory.NOTHING, color,
                Clothes.BODY, color, Cheek.NOTHING, Eye.EYE_0, Nose.NOSE_0, Hair.HAIR_0, HairColor.BRUNETTE);
    }

    /** The default look for the sex, under the names the editor screens call. */
    @Nonnull
    public static BabyAvatarAppearance createDefault(@Nullable Sex sex) {
        return defaultForSex(sex);
    }

    @Nonnull
    public static BabyAvatarAppearance defaultAppearance(@Nullable Sex sex) {
        return defaultForSex(sex);
    }

    @Nonnull
    public static BabyAvatarAppearance create(@Nullable Sex sex) {
        return defaultForSex(sex);
    }

    /** The cheeks and the eyes, as the customization items read them. */
    @Nonnull
    public Cheek getCheeks() {
        return cheek;
    }

    @Nonnull
    public Eye getEyes() {
        return eye;
    }

    /** The clothes' colour, as the customization screens read it. */
    @Nonnull
    public ClothingColor getClothesColor() {
        return clothingColor;
    }

    /**
     * Numbers no part carries (sent by a newer app) keep the part of the default look.
     */
    @Nonnull
    public static BabyAvatarAppearance fromProto(@Nonnull PbCustomBaby.AvatarCustomization proto) {
        BabyAvatarAppearance d = defaultForSex(null);
        ClothingColor clothingColor = d.clothingColor;
        if (proto.hasSingleClothesColor()) {
            clothingColor = color(proto.getSingleClothesColorValue(), true, clothingColor);
        } else if (proto.hasDualClothesColor()) {
            clothingColor = color(proto.getDualClothesColorValue(), false, clothingColor);
        }
        return new BabyAvatarAppearance(
                byNumber(SkinColor.values(), proto.getSkinColorValue(), d.skinColor),
                byValue(Accessory.values(), proto.getAccessoryValue(), d.accessory),
                color(proto.getAccessoryColorValue(), true, d.accessoryColor),
                byValue(Clothes.values(), proto.getClothesValue(), d.clothes),
                clothingColor,
                byValue(Cheek.values(), proto.getCheekValue(), d.cheek),
                byValue(Eye.values(), proto.getEyeValue(), d.eye),
                byValue(Nose.values(), proto.getNoseValue(), d.nose),
                byValue(Hair.values(), proto.getHairValue(), d.hair),
                byValue(HairColor.values(), proto.getHairColorValue(), d.hairColor));
    }

    @Nonnull
    public BabyAvatarAppearance withSkinColor(@Nonnull SkinColor skinColor) {
        return new BabyAvatarAppearance(skinColor, accessory, accessoryColor, clothes, clothingColor, cheek, eye, nose, hair, hairColor);
    }

    private static ClothingColor color(int value, boolean single, ClothingColor fallback) {
        for (ClothingColor c : ClothingColor.values()) {
            if (c.value == value && c.isSingle() == single) {
                return c;
            }
        }
        return fallback;
    }

    private static SkinColor byNumber(SkinColor[] values, int number, SkinColor fallback) {
        for (SkinColor v : values) {
            if (v.number == number) {
                return v;
            }
        }
        return fallback;
    }

    private static <E extends Enum<E>> E byValue(E[] values, int number, E fallback) {
        for (E v : values) {
            int value = v instanceof Accessory ? ((Accessory) v).value
                    : v instanceof Clothes ? ((Clothes) v).value
                    : v instanceof Cheek ? ((Cheek) v).value
                    : v instanceof Eye ? ((Eye) v).value
                    : v instanceof Nose ? ((Nose) v).value
                    : v instanceof Hair ? ((Hair) v).value
                    : ((HairColor) v).value;
            if (value == number) {
                return v;
            }
        }
        return fallback;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BabyAvatarAppearance)) {
            return false;
        }
        BabyAvatarAppearance a = (BabyAvatarAppearance) o;
        return skinColor == a.skinColor && accessory == a.accessory && accessoryColor == a.accessoryColor
                && clothes == a.clothes && clothingColor == a.clothingColor && cheek == a.cheek && eye == a.eye
                && nose == a.nose && hair == a.hair && hairColor == a.hairColor;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{skinColor, accessory, accessoryColor, clothes, clothingColor, cheek, eye, nose, hair, hairColor});
    }
}
