/*
 * Reads the activity-log capture choices from the app-wide CloudSettings. The constructor
 * registers an EventsSettingsListener built with this instance in the settings' listener registry.
 * release unregisters that same instance and releases the Listener set, so it must be called when
 * the object is no longer needed. Both getters read the setting on each call rather than caching
 * it.
 */
package com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudsettings.CloudSettings;

import javax.annotation.Nonnull;
import monitor.events.EventsSettingsListener;

public class EventsSettings implements ManualRelease {

    public interface Listener {
        void onSettingsChanged();
    }

    public final CloudSettings settings;
    /**
     * Holds Listener callbacks for onSettingsChanged.
     */
    public final WeakMainThreadListener<Listener> listeners;

    public EventsSettingsListener listener;

    public EventsSettings() {
        settings = AppSession.getInstance().cloudSettings;
        listeners = new WeakMainThreadListener<Listener>();

        listener = new EventsSettingsListener(this);
        settings.listenerRegistry.addListener(listener);
    }

    @Nonnull
    public final ActivityLogMotionCapture getMotionCapture() {

        // A missing or unrecognised value, including null, falls to the final branch and also
        // gives VIDEO.
        String value = settings.getString("activity_log_motion_capture");

        if (ActivityLogMotionCapture.PHOTO.value.equals(value)) {
            return ActivityLogMotionCapture.PHOTO;
        } else if (ActivityLogMotionCapture.VIDEO.value.equals(value)) {
            return ActivityLogMotionCapture.VIDEO;
        } else {
            return ActivityLogMotionCapture.VIDEO;
        }
    }

    @Nonnull
    public final ActivityLogNoiseCapture getNoiseCapture() {
        return ActivityLogNoiseCapture.fromValue(
                settings.getString("activity_log_noise_capture"));
    }

    @Override
    public final void release() {
        // Removes the exact instance added in the constructor, before the field is cleared below.
        settings.listenerRegistry.removeListener(listener);

        listeners.release();

        listener = null;
    }
}
