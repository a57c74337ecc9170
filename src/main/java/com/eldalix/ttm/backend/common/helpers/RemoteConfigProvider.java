package com.eldalix.ttm.backend.common.helpers;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for a class providing remote configuration.
 */
public interface RemoteConfigProvider {

    /**
     * Gets configuration.
     *
     * @return Configuration map.
     */
    @Nonnull
    HashMap<String, String> getConfig();


    /**
     * Fetch remote configuration values.
     *
     * @param callback Callback for a caller (optional)
     */
    void fetch(@Nullable GetRemoteConfigCallback callback);
}
