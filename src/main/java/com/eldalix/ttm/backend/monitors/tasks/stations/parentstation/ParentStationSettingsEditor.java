/*
 * Edits parent-station preferences through the static ParentStation.settings instance. It writes
 * the new background-monitoring flag to UserDefaults and then notifies that settings object's
 * listeners. It can also hold an OggPlayer that release() frees.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.audio.OggPlayer;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

public class ParentStationSettingsEditor implements ManualRelease {

    public static final Logger LOGGER = TMLog.getLogger(ParentStationSettingsEditor.class, LogLevel.DEFAULT.level);

    public OggPlayer oggPlayer = null;

    @ObjectiveCName("setBackgroundMonitoringEnabled:")
    public final void setBackgroundMonitoringEnabled(boolean enabled) {
        final ParentStationSettings settings = ParentStation.settings;

        // The value is persisted before listeners are notified, so a listener reading
        // isBackgroundMonitoringEnabled sees the new value.
        settings.userDefaults.setBoolean("backgroundMonitoringEnabled", enabled);
        settings.listeners.notifyListeners(new SettingsChangeDispatcher(enabled, 1));
    }

    @Override
    public final void release() {
        // oggPlayer starts as null, so release() only frees a player that was assigned.
        if (oggPlayer != null) {
            oggPlayer.release();
        }
    }
}
