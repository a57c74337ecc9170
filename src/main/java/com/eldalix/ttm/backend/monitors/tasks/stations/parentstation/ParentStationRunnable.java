package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.callbacks.Callbacks;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;

/**
 * kind selects the task run() performs, and data must match the type that branch casts to.
 */
public final class ParentStationRunnable implements Runnable {

    public final int kind;
    public final Object data;

    public ParentStationRunnable(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BabyStationsDiscoverer babyStationsDiscoverer = (BabyStationsDiscoverer) data;
                babyStationsDiscoverer.getClass();
                // Kind 9 calls onStationsChanged on every discoverer listener, passing empty
                // lists.
                babyStationsDiscoverer.listeners.notifyListeners(new ParentStationCallbackDispatcher(9, babyStationsDiscoverer));
                return;
            case 1:
                ParentStation parentStation = (ParentStation) data;
                parentStation.getClass();
                AppFocus.State focusState = AppFocus.getInstance().state;
                // RESIGN_ACTIVE counts as background, just like BACKGROUND.
                boolean inBackground = focusState == AppFocus.State.BACKGROUND || focusState == AppFocus.State.RESIGN_ACTIVE;
                // Offline mode starts only when the app is in the background, a session is there,
                // and offline mode is not already active. Running this task again therefore does
                // not restart it.
                if (inBackground && parentStation.hasSessions() && !parentStation.offlineModeManager.isOffline()) {
                    ParentStation.LOGGER.fine("Starting offline mode because audio is lost");
                    // The notification is shown before offline mode starts.
                    InMonitoringLocalPushNotifications.INSTANCE.showInfoAppStillRunning();
                    parentStation.offlineModeManager.goOffline();
                    return;
                }
                return;
            case 2:
                SimpleCallback simpleCallback = (SimpleCallback) data;
                Callbacks.call(simpleCallback);
                return;
            case 3:
                ParentStationStateProxy parentStationStateProxy = (ParentStationStateProxy) data;
                parentStationStateProxy.getClass();
                parentStationStateProxy.listeners.notifyListeners(new ParentStationProxyListener(parentStationStateProxy));
                return;
            case 4:
                ParentStationVideo parentStationVideo = (ParentStationVideo) data;
                // On the main thread, so the video's listeners hear the stop and then the limit
                // before the stop's screen change runs.
                PlatformThreading.runOnMainThread(() -> parentStationVideo.freemiumDeadline.ifPresent(new StateUpdateConsumer(1, parentStationVideo)));
                return;
            // Listeners are notified before resetState, so they still see the recorder state from
            // before the reset.
            default:
                ParentStationVideoRecorder parentStationVideoRecorder = (ParentStationVideoRecorder) data;
                parentStationVideoRecorder.getClass();
                parentStationVideoRecorder.listeners.notifyListeners(new ListenerNotifier(19));
                parentStationVideoRecorder.resetState();
                return;
        }
    }
}
