/*
 * Describes a library lullaby by its name, category, duration and looped flag, and looks up its
 * download URL through LullabiesCloudCode by name.
 */
package com.eldalix.ttm.backend.app.tasks.lullabies;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ParseLibraryLullaby implements Lullaby {
    public String name;
    public LullabyCategory category;
    public long duration;

    public boolean looped;

    public ParseLibraryLullaby(
            String name,
            LullabyCategory category,
            String identifier,
            long duration,
            boolean looped
    ) {
        this.name = name;
        this.category = category;
        this.duration = duration;
        this.looped = looped;
    }

    @Nonnull
    @Override
    public String getIdentifier() {
        // The identifier is the name with an ".ogg" suffix, e.g. "rain" gives "rain.ogg".
        return name + ".ogg";
    }

    @Override
    public void fetchUrl(@Nonnull LullabiesCloudCode.GetLullabyUrlCallback callback) {
        LullabiesCloudCode.getLullabyUrl(name, callback);
    }

    @Nullable
    @Override
    public String getUrl() {
        return name;
    }

    @Override
    public boolean isLocal() {
        // The looped flag is what is reported as local.
        return looped;
    }
}
