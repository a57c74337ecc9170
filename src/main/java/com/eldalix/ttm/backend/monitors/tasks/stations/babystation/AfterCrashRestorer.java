package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.monitors.PersistentAppState;

import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import pb.PbAppState;
import pb.PbComm;

/**
 * Brings back a baby station that was monitoring when the app went down: the persisted baby
 * station state keeps the monitoring id and the connected parent stations until monitoring stops.
 */
public class AfterCrashRestorer implements ManualRelease {
    public static final Logger LOGGER = TMLog.getLogger(AfterCrashRestorer.class, LogLevel.INFO.level);

    public interface Listener {
        void onCrashRestore(Jid jid, PbComm.DataBuildInformation buildInformation, List supportedFeatures, PbComm.ParentStationState parentStationState);
    }

    public final MainThreadListener<Listener> listeners = new MainThreadListener<>();

    /**
     * The id of the monitoring that was running; the restarted monitoring goes on under it.
     */
    public final String monitoringId;

    public AfterCrashRestorer(String monitoringId) {
        this.monitoringId = monitoringId;
    }

    /**
     * The stored baby station state while it holds a running monitoring, else null (also when
     * nothing is stored).
     */
    @Nullable
    public static PbAppState.BabyStationState getRestoreData() {
        PbAppState.State appState = PersistentAppState.getInstance().state;
        if (appState == null) {
            return null;
        }
        PbAppState.BabyStationState state = appState.getBabyStation();
        return state.getMonitoringId().isEmpty() ? null : state;
    }

    /**
     * A restorer for the monitoring that was running, or null when none was.
     */
    @Nullable
    public static AfterCrashRestorer create() {
        PbAppState.BabyStationState data = getRestoreData();
        return data == null ? null : new AfterCrashRestorer(data.getMonitoringId());
    }

    @Override
    public void release() {
        listeners.release();
    }
}
