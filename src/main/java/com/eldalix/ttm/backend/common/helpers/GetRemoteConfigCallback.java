package com.eldalix.ttm.backend.common.helpers;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.HashMap;

import javax.annotation.Nonnull;

/**
 * Interface for getting remote configuration.
 */
public interface GetRemoteConfigCallback {

    /**
     * Configuration has been loaded.
     *
     * @param configMap Loaded configuration map.
     */
    @ObjectiveCName("remoteConfigLoaded:")
    void onRemoteConfigLoaded(@Nonnull HashMap<String, String> configMap);
}
