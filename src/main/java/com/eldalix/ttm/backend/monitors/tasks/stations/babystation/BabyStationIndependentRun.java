package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * Monitoring that runs on the baby station without a connected parent station (e.g. started by
 * the scheduled monitoring). While it runs, the paired parent stations that are not connected are
 * still told about the baby.
 */
public class BabyStationIndependentRun implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(BabyStationIndependentRun.class, LogLevel.DEFAULT.level);

    public interface Listener {
        void onIndependentRunStarted();

        void onIndependentRunStopped();

        void onIndependentRunChanged();
    }

    public final BabyStation babyStation;
    public Listener listener;
    public boolean running = false;

    public BabyStationIndependentRun(BabyStation babyStation, Listener listener) {
        this.babyStation = babyStation;
        this.listener = listener;
    }

    public final void start(@Nullable SimpleCallback callback) {
        running = true;
        listener.onIndependentRunStarted();
        babyStation.setMonitoringState(BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING, callback);
    }

    /**
     * With stopMonitoring set and no parent station connected, the monitoring stops too; the
     * callback runs when that is done.
     */
    public final void stop(boolean stopMonitoring, @Nullable SimpleCallback callback) {
        running = false;
        listener.onIndependentRunStopped();
        if (stopMonitoring && !babyStation.hasConnectedStations()) {
            babyStation.setMonitoringState(BabyStationMonitoringState.NO_ACTIVE_MONITORING, callback);
        } else if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * The parents chosen to get notifications that have no session with this station; none while
     * the run is stopped.
     */
    public final void forEachNotConnectedStation(Consumer<Jid> consumer) {
        if (!running) {
            return;
        }
        // The parents chosen to get notifications (all of them unless the user picked some) that
        // have no session with the station.
        new IndependentRunNotificationsConfiguration().getNotificationJidsFor(babyStation.getSessions()).forEach(consumer);
    }

    @Override
    public final void release() {
        running = false;
    }
}
