package com.eldalix.ttm.backend.app.tasks.stations.babystation.nightlight;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class represents either built-in predefined image called {@link NightLightImageType}
 * or user created image stored in the file (which is represented internally by its file name)
 */
public class NightLightImage
{
    /**
     * CUSTOM only for user-created images, which then have both a file name and a database id.
     */
    @Nonnull public final NightLightImageType imageType;

    @Nullable public final String fileName;

    @Nullable public final Long databaseId;

    /**
     * Predefined image: fileName and databaseId stay null.
     */
    public NightLightImage(@Nonnull NightLightImageType imageType)
    {
        this.imageType = imageType;
        this.fileName = null;
        this.databaseId = null;
    }

    /**
     * Custom image: the type is always CUSTOM and the id is boxed into databaseId.
     */
    public NightLightImage(@Nonnull String fileName, long dbId)
    {
        this.imageType = NightLightImageType.CUSTOM;
        this.fileName = fileName;
        this.databaseId = dbId;
    }
}
