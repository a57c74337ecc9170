package com.eldalix.ttm.backend.common.helpers;

import com.eldalix.ttm.backend.common.platform.AbstractHardwareDevice;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;

/**
 * App remote configuration.
 */
public class RemoteConfig {
    /**
     * Delivers the map once, after every property has loaded; getConfigMap() itself never fetches.
     */
    public interface FetchRemoteConfigCallback {
        /**
         * Called once, after all remote config properties have been loaded.
         *
         * @param configMap Map of all remote configuration properties.
         */
        void onConfigFetched(@Nonnull RemoteConfigMap configMap);
    }

    public class Ads {
    }

    /**
     * Remote config provider.
     */
    public final RemoteConfigProvider provider;

    /**
     * HW device.
     */
    public final AbstractHardwareDevice hardwareDevice;

    /**
     * RemoteConfig.
     *
     * @param provider       Provider of loaded remote configuration.
     * @param hardwareDevice Hardware device for which the configuration is set.
     */
    public RemoteConfig(RemoteConfigProvider provider, AbstractHardwareDevice hardwareDevice) {
        this.provider = provider;
        this.hardwareDevice = hardwareDevice;
    }

    /**
     * Get actual remote configuration.
     *
     * @return Remote configuration.
     */
    @Nonnull
    public final RemoteConfigMap getConfigMap() {
        // Builds a new snapshot from the provider's current values on each call. A map returned
        // earlier does not change when values are fetched later.
        HashMap<String, String> map = provider.getConfig();
        return new RemoteConfigMap(map);
    }

    /**
     * Same as {@link #getConfigMap()}.
     */
    @Nonnull
    /** The values under the name the help screens read. */
    public final RemoteConfigMap getConfigValues() {
        return getValues();
    }

    public final RemoteConfigMap getValues() {
        return getConfigMap();
    }

    /**
     * Hands the callback the promotions the fetched configuration switches on: each item
     * "NAME_promo_enabled" set to "true" gives the promotion NAME.
     */
    public static void handlePromotions(@Nonnull RemoteConfig config, @Nonnull GetPromotionsCallback callback, @Nonnull RemoteConfigMap map) {
        ArrayList<String> promotions = new ArrayList<>();
        for (RemoteConfigItem item : map.items) {
            if (item.key.endsWith("_promo_enabled") && "true".equals(item.value)) {
                promotions.add(item.key.substring(0, item.key.length() - "_promo_enabled".length()));
            }
        }
        callback.onPromotionsLoaded(promotions);
    }
}
