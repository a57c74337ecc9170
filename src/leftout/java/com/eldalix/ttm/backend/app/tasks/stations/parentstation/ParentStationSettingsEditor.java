/*
 * Edits the parent station's settings through the shared ParentStation.settings instance, and its
 * getters read through that instance. setBackgroundMonitoringEnabled() stores the new value before
 * notifying that instance's listeners, so they read the updated value. It owns an OggPlayer, which
 * release() frees.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.audio.OggPlayer;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;

import events.BackgroundModeSettingsCall;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class ParentStationSettingsEditor implements ManualRelease
{

    public static final Logger LOGGER = TMLog.getLogger(ParentStationSettingsEditor.class, LogLevel.info.level);

    public final OggPlayer oggPlayer = new OggPlayer();

    static {
        AudioManager.getInstance();
    }

    @Override
    public void release() {
        oggPlayer.release();
    }

    public boolean isBackgroundMonitoringEnabled() {
        return ParentStation.settings.isBackgroundMonitoringEnabled();
    }

    @Nonnull
    public AudioNotificationTune getNotificationTune() {
        return ParentStation.settings.getNotificationTune();
    }

    @ObjectiveCName("setBackgroundMonitoringEnabled:")
    public void setBackgroundMonitoringEnabled(final boolean enabled) {

        final ParentStationSettings settings = ParentStation.settings;
        settings.userDefaults.setBoolean("backgroundMonitoringEnabled", enabled);
        // Notified only after the value is stored; the call carries the new value.
        settings.listeners.notifyListeners(new BackgroundModeSettingsCall(enabled, 2), false);
    }
}
