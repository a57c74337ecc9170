/*
 * Forwards two user notifications, the still-running notice and parent-station errors, from one
 * shared instance to a platform-specific implementation. That implementation is created once,
 * during class initialisation, from the class set on the monitors platform classes, so those must
 * be installed before first use.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.monitors.MonitorsPlatformClasses;

import javax.annotation.Nonnull;

public class InMonitoringLocalPushNotifications {

    public interface PlatformSpecific {

        @ObjectiveCName("showNotification")
        void showNotification();

        @ObjectiveCName("onErrorWithError:")
        void onError(@Nonnull ParentStationError error);
    }

    // ################################### //
    // ### PLATFORM SPECIFIC COMPONENT ### //
    // ################################### //

    public static final PlatformSpecific platformSpecific;

    /**
     * Static initialisers run in text order, so this is created before the block below; class
     * initialisation still finishes before any outside call can reach its methods.
     */
    public static final InMonitoringLocalPushNotifications INSTANCE = new InMonitoringLocalPushNotifications();

    /**
     * Tells the user the app keeps monitoring while it is in the background.
     */
    public void showInfoAppStillRunning() {
        platformSpecific.showNotification();
    }

    public void showError(@Nonnull ParentStationError error) {
        platformSpecific.onError(error);
    }

    static {
        // Throws NullPointerException when no platform classes are set; the cast below also needs
        // them to be MonitorsPlatformClasses, or it throws ClassCastException.
        Preconditions.checkNotNull(CommonPlatformClasses.instance, "Platform classes instance has to be set");
        MonitorsPlatformClasses platformClasses = (MonitorsPlatformClasses) CommonPlatformClasses.instance;
        Class<? extends PlatformSpecific> platformSpecificClass = platformClasses.inMonitoringLocalPushNotificationsClass;
        final PlatformSpecific instance;
        try {
            // The configured class needs an accessible no-argument constructor. Any failure
            // surfaces as a RuntimeException with the original cause.
            instance = platformSpecificClass.newInstance();
        } catch (Exception e) {
            // Throwing here aborts class initialisation, so this use and every later use of the
            // class fail.
            throw new RuntimeException(e);
        }
        platformSpecific = instance;
    }
}
