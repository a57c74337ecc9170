/*
 * Implements every night mode Listener callback by writing one info line with the received value.
 * It changes no state, so it can be registered alongside real listeners to trace the order and
 * content of the callbacks.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError;

import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Only logs the callbacks. Can be used as a test NightModeListener.
 */
public class NightModeTestListener implements NightModeFunctionality.Listener {
    /**
     * A static logger is shared by every instance, so lines from several test listeners are mixed
     * together.
     */
    public static final Logger logger = TMLog.getLogger(NightModeTestListener.class, LogLevel.DEFAULT.level);

    @Override
    public void onStarted() {
        logger.info("STARTED");
    }

    @Override
    public void onCanceled() {
        logger.info("CANCELED");
    }

    @Override
    public void onCountdown(int countDown) {
        // Logs the raw countdown, including -1 when the PEACE state clears it.
        logger.info("Mutable countDown " + countDown);
    }

    @Override
    public void onEventsUpdated(List<NightModeEventModel> events) {
        // Logs the full events list given to onEventsUpdated, not the added and removed parts.
        logger.info("Events updated: " + events);
    }

    @Override
    public void onMonitorStateUpdated(@Nonnull MonitorState state) {
        logger.info("Updated monitoring state: " + state);
    }

    @Override
    public void onBatteryStatusUpdated(@Nonnull BatteryStatus level) {
        logger.info("Updated battery state: " + level);
    }

    @Override
    public void onErrorUpdated(ParentStationError error) {
        logger.info("Updated error state: " + error);
    }
}
