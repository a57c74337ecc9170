/*
 * Immutable description of a night-light image. It is either a built-in type with no id or file
 * name, or a CUSTOM image that carries its database row id and stored file name.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NightLightImage {

    public NightLightImage(@Nonnull NightLightImageType type) {
        this.type = type;
        this.id = null;
        this.fileName = null;
    }

    public NightLightImage(@Nonnull String fileName, long id) {
        this.type = NightLightImageType.CUSTOM;
        this.fileName = fileName;
        this.id = id;
    }

    @Nonnull

    public final NightLightImageType type;
    @Nullable
    public final Long id;
    @Nullable
    public final String fileName;


}
