/*
 * Reacts to the app moving between background and foreground; kind selects which owner handles the
 * change. Code 0 drives a ParentStation: going to the background may start services and offline
 * mode, and coming back to the foreground may stop services and queue the return to online. Any
 * other code passes the new state to a background-online-mode session through VideoProcessingTask
 * code 4.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.stations.OnlineOrOfflinePredicate;

public final class AppFocusChangeListener implements AppFocus.FocusStateListener {

    public final int kind;
    public final ManualRelease owner;

    public AppFocusChangeListener(ManualRelease owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onFocusStateChanged(AppFocus.State state) {
        switch (kind) {
            case 0:
                ParentStation parentStation = (ParentStation) owner;
                ParentStation.LOGGER.fine("Focus changed to " + state);

                // Counts the sessions that the shared predicate treats as online or offline; the
                // list is built only to take its size.
                int connectedStationsCount = ImmutableList.copyOf(parentStation.getSessions().stream().filter(new OnlineOrOfflinePredicate()).iterator()).size();

                if (state == AppFocus.State.BACKGROUND) {
                    if (parentStation.isOfflineModeNeeded()) {
                        ParentStation.LOGGER.info("Going to offline mode " + connectedStationsCount);

                        // Pending offline/online tasks also count as a reason to go offline.
                        // Example: zero connected stations with one queued task still calls
                        // goOffline.
                        boolean isEmpty = parentStation.offlineModeManager.operationQueue.tasks.isEmpty();
                        if (ParentStation.LOG_LEVEL.isEnabled()) {
                            ParentStation.LOGGER.fine("isOfflineOnlineTaskQueueEmpty: " + isEmpty);
                        }
                        if (connectedStationsCount > 0 || !isEmpty) {
                            // Code 8 calls onServicesStarted on the service-manager listeners
                            // before offline mode begins.
                            AppSession.getInstance().serviceManagerListeners.notifyListeners(new ListenerNotifier(8));
                            parentStation.offlineModeManager.goOffline();
                        } else if (ParentStation.LOG_LEVEL.isEnabled()) {
                            ParentStation.LOGGER.fine("Not starting offline mode - zero of connected stations");
                        }
                    } else {
                        if (connectedStationsCount > 0) {
                            // When offline mode is not needed but stations are connected, code 9
                            // still calls onServicesStarted.
                            AppSession.getInstance().serviceManagerListeners.notifyListeners(new ListenerNotifier(9));
                        }
                    }
                } else if (state == AppFocus.State.FOREGROUND) {
                    if (connectedStationsCount > 0) {

                        // Code 10 calls onServicesStopped on returning to the foreground, but only
                        // if any stations are connected.
                        AppSession.getInstance().serviceManagerListeners.notifyListeners(new ListenerNotifier(10));
                    }
                    if (parentStation.offlineModeManager.isOffline()) {
                        if (ParentStationOfflineModeManager.LOG_LEVEL.isEnabled()) {
                            ParentStationOfflineModeManager.LOGGER.fine("Stopping offline mode");
                        }

                        // Platform audio is turned off and firstConnection is set before any
                        // reconnect task is enqueued.
                        AudioManager.getInstance().setPlatformEnabled(false);
                        AppSession.getInstance().firstConnection = true;

                        // With a hard offline change in progress two steps are queued, the server
                        // connection before the stations; otherwise only the switch to online.
                        if (parentStation.offlineModeManager.operationQueue.inProgressChange == OfflineModeSerialOperationQueue.InProgressChange.GO_HARD_OFFLINE) {
                            parentStation.offlineModeManager.operationQueue.enqueue(new ConnectToServerTask(parentStation.offlineModeManager), null);
                            parentStation.offlineModeManager.operationQueue.enqueue(new ReconnectToStationTask(parentStation.offlineModeManager), null);
                        } else {
                            parentStation.offlineModeManager.operationQueue.enqueue(new SwitchToOnlineModeTask(parentStation.offlineModeManager), null);
                        }
                    }
                }
                break;
            default:
                ParentToBabySessionBackgroundOnlineMode backgroundOnlineMode = (ParentToBabySessionBackgroundOnlineMode) owner;

                if (ParentToBabySessionBackgroundOnlineMode.logLevel.isEnabled()) {
                    ParentToBabySessionBackgroundOnlineMode.logger.fine("AppFocus in ParentToBabySessionBackgroundOnlineModeListener change: " + state);
                }

                // Runs immediately on the calling thread rather than being queued, with the new
                // focus state as its argument.
                new VideoProcessingTask(backgroundOnlineMode, 4, state).run();

                break;
        }
    }
}
