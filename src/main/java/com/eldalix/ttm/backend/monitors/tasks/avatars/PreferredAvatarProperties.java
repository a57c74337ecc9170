/*
 * A snapshot of sex, skin color and dressed look taken from the first stored avatar at
 * construction. Defaults fill any value the avatar can't give. Later avatar edits don't change an
 * existing instance, so current values need a new one.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.BabyDbAvatar;
import com.eldalix.ttm.backend.monitors.types.Sex;
import com.eldalix.ttm.backend.monitors.types.SkinColor;

import javax.annotation.Nonnull;

public class PreferredAvatarProperties {
    @Nonnull
    public final Sex sex;

    @Nonnull
    public final SkinColor skinColor;

    public PreferredAvatarProperties() {
        BaseDbAvatar avatar = new AvatarsDao().loadFirst();
        // Example: no stored avatar gives MALE, LIGHT and the MALE default look; a first avatar
        // that is female but not a BabyDbAvatar gives FEMALE, LIGHT and the FEMALE default look.
        this.sex = avatar != null ? avatar.getSex() : Sex.MALE;
        this.skinColor = avatar instanceof BabyDbAvatar ? ((BabyDbAvatar) avatar).skinColor : SkinColor.LIGHT;
        this.preferredDressedBabyAvatar = avatar instanceof BabyDbAvatar ? ((BabyDbAvatar) avatar).appearance
                : com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance.defaultForSex(sex);
    }

    /**
     * The first stored baby avatar's look, else the default look for the sex (the home hub's logo).
     */
    @Nonnull
    public final com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance preferredDressedBabyAvatar;
}
