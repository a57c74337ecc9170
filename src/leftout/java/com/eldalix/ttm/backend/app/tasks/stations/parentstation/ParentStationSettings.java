/*
 * Holds the parent station's stored preferences in the app's UserDefaults. The constructor seeds
 * each preference key that is missing, so later getters find a value, and leaves existing choices
 * alone. The listeners field lets others hear about background-mode changes; release() frees it.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.core.UserDefaults;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.util.Objects;

import javax.annotation.Nonnull;

public class ParentStationSettings implements ManualRelease {

    @Nonnull
    public final VideoQualitySettings videoQualitySettings = new VideoQualitySettings();
    public final UserDefaults userDefaults = TTMonitorApp.getInstance().userDefaults;
    /**
     * Main-thread listeners that the settings editor notifies when background monitoring changes.
     */
    public final MainThreadListener<BackgroundModeSettingsChangedListener> listeners = new MainThreadListener<>();

    public interface BackgroundModeSettingsChangedListener {

        void onBackgroundMonitoringChanged(boolean enabled);

        void onVibrateOnBackgroundChanged(boolean enabled);
    }

    public ParentStationSettings() {

        if (!userDefaults.contains("audioNotificationEnabled")) {
            userDefaults.setBoolean("audioNotificationEnabled", TTMonitorApp.getInstance().monitorConfiguration.audioNotificationEnabledByDefault);
        }
        if (!userDefaults.contains("audioNotificationTune")) {
            // The tune is stored as its key string and turned back into the enum by
            // getNotificationTune().
            userDefaults.storeValue("audioNotificationTune", AudioNotificationTune.MELODIC.getKey(), false);
        }
        if (!userDefaults.contains("backgroundMonitoringEnabled")) {
            userDefaults.setBoolean("backgroundMonitoringEnabled", TTMonitorApp.getInstance().monitorConfiguration.backgroundMonitoringEnabledByDefault);
        }
        // The vibrate default is always true. The configuration is only checked for null, and a
        // null configuration throws before anything is stored.
        if (!userDefaults.contains("vibrateOnBackgroundEnabled")) {
            Objects.requireNonNull(TTMonitorApp.getInstance().monitorConfiguration);
            userDefaults.setBoolean("vibrateOnBackgroundEnabled", Boolean.TRUE);
        }
    }

    public boolean isAudioNotificationEnabled() {
        return userDefaults.getBoolean("audioNotificationEnabled");
    }

    public AudioNotificationTune getNotificationTune() {
        return AudioNotificationTune.fromKey(userDefaults.getString("audioNotificationTune"));
    }

    public boolean isBackgroundMonitoringEnabled() {
        return userDefaults.getBoolean("backgroundMonitoringEnabled");
    }

    @Override
    public void release()
    {
        listeners.release();
    }
}
