package com.eldalix.ttm.backend.app.notifications;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.UserDefaults;

/**
 * User notifications manager.
 */

public class UserNotificationsManager {

    // ----------------------------------------------------------------------
    // region Properties

    public static UserNotificationsManager instance;

    /**
     * Both fields are read once, when the shared instance is built. Later replacements of these
     * objects are not picked up.
     */
    public UserDefaults userDefaults = TTMonitorApp.getInstance().userDefaults;
    public UserNotificationsManagerPlatformInbound platformInbound =
            PlatformClasses.getInstance().userNotificationsManager;

    // endregion
    // ----------------------------------------------------------------------
    // region Shared instance

    /**
     * Get shared instance of this class.
     *
     * @return Shared instance of this class.
     */
    public synchronized static UserNotificationsManager getInstance() {
        // Built lazily on the first call; synchronization stops two concurrent first callers from
        // each building one.
        if (instance == null) {
            instance = new UserNotificationsManager();
        }

        return instance;
    }

    // endregion
    // ----------------------------------------------------------------------

}
