/*
 * Watches remote changes to cloud settings and tells the EventsSettings listeners that settings
 * changed when the changed paths include the motion-capture or noise-capture activity-log key.
 */
package monitor.events;


import com.google.common.collect.ImmutableSet;
import com.eldalix.ttm.backend.common.tasks.cloudsettings.CloudSettings;
import com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings.EventsSettings;

public final class EventsSettingsListener implements CloudSettings.RemotelyChangedListener {
    public final EventsSettings settings;

    public EventsSettingsListener(EventsSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onRemotelyChanged(ImmutableSet changedPaths) {
        // Changes that touch neither key cause no notification, and a change to both keys still
        // notifies only once.
        if (changedPaths.contains("activity_log_motion_capture") ||
                changedPaths.contains("activity_log_noise_capture")) {
            settings.listeners.notifyListeners(EventsSettings.Listener::onSettingsChanged);
        }
    }
}
