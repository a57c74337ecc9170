package com.eldalix.ttm.backend.monitors.tasks.stations;

import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.DbAvatar;
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarPreviewMode;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.AvatarAppearance;
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.BabyDbAvatar;
import com.eldalix.ttm.backend.monitors.types.Sex;
import com.eldalix.ttm.backend.monitors.types.SkinColor;

public class StationAvatar {

    public final Sex sex;
    public final String name;
    /**
     * Not final, so the DbAvatar constructor can overwrite it; every other path keeps LIGHT.
     */
    public SkinColor skinColor = SkinColor.LIGHT;

    /**
     * The avatar's look; a station without a stored avatar shows the default look of the app's
     * avatar kind (baby or pet).
     */
    public AvatarAppearance appearance = DbAvatar.create().getAppearance();

    /** File name of the avatar's own picture; null or empty: the avatar is drawn from its look. */
    public String imageName;

    /** Whether the avatar is shown by its look or by its own picture (the mode its row stores). */
    public AvatarPreviewMode avatarPreviewMode = AvatarPreviewMode.ILLUSTRATION;

    /** Default StationAvatar object: no name, a boy. */
    public StationAvatar() {
        this("", Sex.MALE);
    }

    /** Construct from name and sex */
    public StationAvatar(String avatarName, Sex sex) {
        // init
        this.sex = sex;
        this.name = avatarName;
    }

    /** Construct default StationAvatar object */
    public static StationAvatar createDefault() {
        return new StationAvatar("", Sex.MALE);
    }

    public StationAvatar(DbAvatar dbAvatar) {
        sex = dbAvatar.getSex();
        name = dbAvatar.getName();
        // Only baby avatars carry a skin color.
        if (dbAvatar instanceof BabyDbAvatar) {
            skinColor = ((BabyDbAvatar) dbAvatar).skinColor;
        }
        appearance = dbAvatar.getAppearance();
        imageName = dbAvatar.getProfileImageName();
        String storedPreviewMode = dbAvatar.get(BaseDbAvatar.previewMode);
        if (storedPreviewMode != null) {
            avatarPreviewMode = AvatarPreviewMode.valueOf(storedPreviewMode);
        }
    }
}
