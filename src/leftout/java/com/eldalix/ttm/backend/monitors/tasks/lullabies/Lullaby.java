package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface Lullaby {
    @Nonnull
    String getIdentifier();

    void fetchUrl(@Nonnull LullabiesCloudCode.GetLullabyUrlCallback callback);

    boolean isLocal();

    /**
     * May be null, in which case openAudioStream returns null.
     */
    @Nullable
    String getUrl();
}
