package com.eldalix.ttm.backend.monitors.notifications;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.monitors.MonitorsPlatformClasses;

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
    public UserDefaults userDefaults = CommonApp.getInstance().userDefaults;
    public UserNotificationsManagerPlatformInbound platformInbound =
            ((MonitorsPlatformClasses) CommonPlatformClasses.getInstance()).userNotificationsManager;
    public NotificationScheduler notificationScheduler =
            ((MonitorsPlatformClasses) CommonPlatformClasses.getInstance()).notificationScheduler;

    /**
     * The platform's scheduled local notifications (the pairing reminder).
     */
    public interface NotificationScheduler {
        void cancelPairingReminder();
    }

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

    /** A baby station's notification that no running parent station took (DispatchingCallback's parent notifications). */
    public void showNotification(Jid senderJid, String messageText) {
        platformInbound.showNotification(senderJid, messageText);
    }

    // endregion
    // ----------------------------------------------------------------------

}
