/*
 * Runs after a batch of monitoring starts has finished. It splits the start results into failures
 * and successful sessions, picks a current session if none is set yet, clears saved state for
 * results that are not selected, then notifies listeners and the caller. StartResultPredicate and
 * StartResultMapper are used in pairs with the same code to filter and then map the results. When
 * a current session exists, an analytics event describes the kind of parent station that was
 * started.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.collect.ImmutableList;
import com.eldalix.android.ttmonitor.ui.select_device.BaseConnectionToBabyStationFragment$baseConnectToBabyStations$1;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.utils.MyStreams;
import com.eldalix.ttm.backend.monitors.PersistentAppState;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;
import java.util.stream.Collectors;

import pb.PbAppState;

public final class ParentStationStartTask implements Runnable {

    public final ParentStation station;
    public final ArrayList stations;
    public final PbAppState.ParentStationState.ParentStationDisplayType displayType;
    public final StartCallbacks.StartMonitoringsCallback callback;

    /**
     * The caller's callback is a fragment-side implementation, stored here as a plain
     * StartMonitoringsCallback.
     */
    public ParentStationStartTask(ParentStation station, ArrayList stations, PbAppState.ParentStationState.ParentStationDisplayType displayType, BaseConnectionToBabyStationFragment$baseConnectToBabyStations$1 callback) {

        this.station = station;
        this.stations = stations;
        this.displayType = displayType;
        this.callback = callback;
    }

    @Override
    public void run() {
        MultiParentStation multiParentStation = station.multiParentStation;

        // Code 0 keeps the results that carry an error, and mapper 0 copies the collected list
        // into an ImmutableList.
        ImmutableList<StartCallbacks.StartResult> failures = (ImmutableList<StartCallbacks.StartResult>)
                stations.stream().filter(new StartResultPredicate(0))
                        .collect(Collectors.collectingAndThen(Collectors.toList(), new StartResultMapper(0)));

        // Code 1 keeps the error-free results, and mapper 1 then extracts their sessions in the
        // same order.
        AbstractCollection<StartCallbacks.StartResult> successes = (ImmutableList<StartCallbacks.StartResult>) stations.stream().filter(new StartResultPredicate(1)).collect(MyStreams.toImmutableList());
        ImmutableList<ParentToBabySession> sessions = (ImmutableList<ParentToBabySession>) successes.stream().map(new StartResultMapper(1)).collect(MyStreams.toImmutableList());

        // Counts only this batch; it drives both the selection below and the analytics type.
        int numberSuccesses = successes.size();

        // Select a preferred session first, otherwise the first successful one
        if (multiParentStation.currentSession == null) {
            ParentToBabySession session = null;
            if (numberSuccesses > 0) {
                // Tries the first preferred result that has a session. Example: results [A failed,
                // B preferred ok, C ok] pick B; with no preferred result, C's branch below picks
                // the first error-free result.
                Optional<Object> good = stations.stream().filter(new StartResultPredicate(2)).filter(r -> ((StartCallbacks.StartResult) r).session != null).findFirst().map(new StartResultMapper(2));
                if (good.isPresent()) {
                    session = (ParentToBabySession) good.get();
                } else {
                    // Code 3 keeps error-free results. Optional.map yields empty if that result's
                    // session is null, and in that case no session is chosen.
                    Optional<Object> ok = stations.stream().filter(new StartResultPredicate(3)).findFirst().map(new StartResultMapper(3));
                    if (ok.isPresent()) {
                        session = (ParentToBabySession) ok.get();
                    }
                }
            }
            if (session != null) {
                multiParentStation.currentSession = session;
            }
        }

        // This also covers failed results, whose session is null, so their saved station state is
        // reset too.
        for (StartCallbacks.StartResult result : (ArrayList<StartCallbacks.StartResult>) stations) {
            if (result.session == null || !result.session.isSelected()) {
                PersistentAppState.getInstance().resetStationState(result.request.station.id);
            }
        }

        // Multi-station listeners are notified before the caller's callback receives the session
        // lists.
        multiParentStation.listeners.notifyListeners(new MultiParentStationNotifier(multiParentStation, 1));
        callback.onMonitoringsStarted(sessions, multiParentStation.currentSession, displayType, failures);
        // The event fires whenever a current session exists, even one kept from earlier. With 0 or
        // 1 success this batch the type is single_station; with 2 or more it is multi_room or
        // multi_baby, according to the current session's baby-station setting.
        if (multiParentStation.currentSession != null) {
            String type = "single_station";
            if (numberSuccesses > 1) {
                if (multiParentStation.currentSession.babyStation.info.settings.multiRoom) {
                    type = "multi_room";
                } else {
                    type = "multi_baby";
                }
            }
            AnalyticsEventLogger logger = AnalyticsEventLogger.getInstance();
            HashMap<String, Object> map = new HashMap<>();
            map.put("parent_station_type", type);
            logger.logEvent("parent_station_started", map);
        }
    }
}
