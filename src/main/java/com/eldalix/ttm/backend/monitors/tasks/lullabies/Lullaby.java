package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface Lullaby {
    @Nullable
    String getIdentifier();

    /**
     * Name of the audio file in the "lullabies" directory.
     */
    @Nonnull
    String getFileName();

    void fetchUrl(@Nonnull LullabiesCloudCode.GetLullabyUrlCallback callback);

    boolean isLooped();

    /**
     * May be null, in which case there is no bundled asset to copy.
     */
    @Nullable
    String getAssetPath();
}
