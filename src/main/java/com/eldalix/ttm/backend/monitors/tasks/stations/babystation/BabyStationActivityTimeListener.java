/*
 * Reacts to each monitoring time update by telling every baby station listener the new duration,
 * then saving the current wall-clock time in user defaults under "latestBSActivity".
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActiveMonitoringSession;

import pb.PbAppState;

public final class BabyStationActivityTimeListener implements ActiveMonitoringSession.MonitoringTimeUpdateListener {

    public final BabyStation babyStation;

    public BabyStationActivityTimeListener(BabyStation babyStation) {
        this.babyStation = babyStation;
    }

    @Override
    public void onMonitoringTimeUpdated(long duration) {
        SafeListener.SafeListenerCallback<BabyStationListener> timeUpdate = l -> l.onDurationChanged(duration);
        babyStation.babyStationListeners.dispatch(timeUpdate);
        // Throws IllegalStateException if the selected screen is not BABY_STATION; by then
        // listeners have already been told the duration, but the timestamp is not written.
        Preconditions.checkState(PersistentAppState.getInstance().state.getSelectedScreen() == PbAppState.State.Screen.BABY_STATION);
        UserDefaults userDefaults = UserDefaults.getInstance();
        Long now = System.currentTimeMillis();
        // The time is stored as the decimal text of epoch milliseconds.
        userDefaults.putString("latestBSActivity", now.toString(), false);
    }
}
