package com.eldalix.ttm.backend.common.whatsnew;

import com.eldalix.ttm.backend.common.core.UserDefaults;

import javax.annotation.Nonnull;

/**
 * Stores version number of the last displayed "What's new" news version.
 */
public class WhatsNewVersionStore {
    /**
     * Volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    public static volatile WhatsNewVersionStore instance = null;
    public final UserDefaults userDefaults;

    /** The settings the version is kept in (userDefaults, as the home hub reads them). */
    public UserDefaults getPreferences() {
        return userDefaults;
    }

    @Nonnull
    public static WhatsNewVersionStore getInstance() {
        if (instance == null) {
            synchronized (WhatsNewVersionStore.class) {
                if (instance == null) {
                    instance = new WhatsNewVersionStore();
                }
            }
        }
        return instance;
    }

    /**
     * Creates instance and fetches related objects from dependency injection hub
     */
    public WhatsNewVersionStore() {
        // The app's database must already be set up, because its settings are read here.
        userDefaults = UserDefaults.getInstance();
    }
}
