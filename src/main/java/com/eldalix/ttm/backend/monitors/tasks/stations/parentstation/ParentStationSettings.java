/*
 * Stores parent-station preferences in the shared UserDefaults instance. The constructor writes a
 * default for each of four keys only when the key is absent, and the getters read the stored
 * values back. Listeners on this object receive background-mode changes, which
 * ParentStationSettingsEditor dispatches.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;

import javax.annotation.Nonnull;

public class ParentStationSettings implements ManualRelease {

    @Nonnull
    public final VideoSettings videoSettings = new VideoSettings();

    public final UserDefaults userDefaults = UserDefaults.getInstance();
    /**
     * ParentStationSettingsEditor notifies these after it writes backgroundMonitoringEnabled;
     * release() frees them.
     */
    public final MainThreadListener<BackgroundModeSettingsChangedListener> listeners = new MainThreadListener<>();

    public interface BackgroundModeSettingsChangedListener {
        void onBackgroundModeEnabled();

        void onBackgroundModeDisabled();
    }

    public final boolean isAudioNotificationEnabled() {
        return userDefaults.getBoolean("audioNotificationEnabled");
    }

    public final AudioNotificationTune getAudioNotificationTune() {
        return AudioNotificationTune.fromKey(userDefaults.getString("audioNotificationTune"));
    }

    public final boolean isBackgroundMonitoringEnabled() {
        return userDefaults.getBoolean("backgroundMonitoringEnabled");
    }

    public ParentStationSettings() {
        // Each default is written only when the key is missing, so values the user already saved
        // survive a new instance.
        if (!userDefaults.contains("audioNotificationEnabled")) {
            userDefaults.setBoolean("audioNotificationEnabled", true);
        }

        if (!userDefaults.contains("audioNotificationTune")) {
            userDefaults.storeValue("audioNotificationTune", AudioNotificationTune.MELODIC.value, false);
        }

        if (!userDefaults.contains("backgroundMonitoringEnabled")) {
            // This default comes from MonitorsConfiguration rather than a fixed value.
            userDefaults.setBoolean("backgroundMonitoringEnabled", MonitorsConfiguration.getInstance().backgroundMonitoringEnabledByDefault);
        }

        if (!userDefaults.contains("vibrateOnBackgroundEnabled")) {
            userDefaults.setBoolean("vibrateOnBackgroundEnabled", false);
        }
    }

    @Override
    public final void release() {
        listeners.release();

        this.videoSettings.release();
    }
}
