/*
 * Holds one process-wide PlatformSpecific implementation, created at class initialization from the
 * class configured in PlatformClasses.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;

import javax.annotation.Nonnull;

public class InMonitoringLocalPushNotifications
{
    public interface PlatformSpecific {
        @ObjectiveCName("reportError:")
        void reportError(@Nonnull ParentStationError error);

        @ObjectiveCName("clearNotifications")
        void clearNotifications();
    }

    public static PlatformSpecific platformSpecific;

    static {
        PlatformClasses classes = PlatformClasses.getInstance();
        PlatformSpecific specific;
        try {
            specific = classes.monitoringPushNotificationsClass.newInstance();
        } catch (Exception e) {
            // A failure to instantiate is rethrown unchecked from the static initializer, so the
            // first use of the class fails with ExceptionInInitializerError and platformSpecific
            // is never left null.
            throw new RuntimeException(e);
        }
        platformSpecific = specific;
    }
}
