package com.eldalix.ttm.backend.monitors;

import com.eldalix.ttm.backend.monitors.notifications.UserNotificationsManager;
import com.eldalix.ttm.backend.monitors.notifications.UserNotificationsManagerPlatformInbound;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.platform.AbstractBuildInformation;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.AudioNotificationTune;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.InMonitoringLocalPushNotifications;

/**
 * The platform hooks of the monitors on top of the common ones; the app sets an instance of this
 * class as CommonPlatformClasses.instance.
 */
public class MonitorsPlatformClasses extends CommonPlatformClasses {

    /**
     * Shows the notifications raised while the parent station monitors.
     */
    public Class<? extends InMonitoringLocalPushNotifications.PlatformSpecific> inMonitoringLocalPushNotificationsClass;

    /** Badge counts of the notifications. */
    public UserNotificationsManagerPlatformInbound userNotificationsManager;

    /** Scheduled local notifications (the pairing reminder). */
    public UserNotificationsManager.NotificationScheduler notificationScheduler;

    /** Gives the sound files of the parent station's alert tunes. */
    public Class<? extends AudioNotificationTune.FileNameProvider> fileNameProviderClass;

    /** Version and build of this app, sent to the baby station when monitoring starts. */
    public Class<? extends AbstractBuildInformation> buildInformationClass;
}
