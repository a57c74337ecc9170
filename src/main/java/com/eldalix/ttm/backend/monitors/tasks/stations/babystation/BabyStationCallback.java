/*
 * Runs one of several deferred actions, chosen by kind, once an asynchronous step reports
 * completion through onDone. The target and argument are cast to the types that branch expects.
 * The branches notify parent sessions about a finished recording or an activity log event,
 * announce a finished crash restore, put the camera manager to sleep, answer a stop monitoring
 * request, or dispatch a photo request to the camera platform listeners. A kind paired with the
 * wrong target or argument types fails with a ClassCastException when onDone runs.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.video.PhotoAssetCallback;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogEvent;

import pb.PbComm;

public final class BabyStationCallback implements SimpleCallback {
    /**
     * Selects the branch in onDone; values 0 to 4 have their own branch, and every other value
     * falls to the photo asset dispatch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public BabyStationCallback(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onDone() {
        switch (this.kind) {
        case 0: {
            BabyStation ctx = (BabyStation) this.target;
            ActivityLogVideoPreview preview = (ActivityLogVideoPreview) this.argument;
            // Adapter kind 5 sends a successful recording finished message only to sessions whose
            // recordingActive flag is set, and then clears that flag.
            BabyStationCallbackAdapter adapter = new BabyStationCallbackAdapter(5, preview);
            ctx.forEachSession(adapter);
            return;
        }
        case 1: {
            BabyStation ctx = (BabyStation) this.target;
            CurrentActivityLogEvent event = (CurrentActivityLogEvent) this.argument;
            ActivityLogEventConsumer eventConsumer = new ActivityLogEventConsumer(event, 0);
            BabyStation station = ctx;
            // Each connected session receives the event.
            station.forEachSession(new ConnectedStationForwarder(eventConsumer, 1));
            return;
        }
        case 2: {
            BabyStation station = (BabyStation) this.target;
            Jid jid = (Jid) this.argument;
            String message = "Restore after crash of " + jid + " completed.";
            BabyStation.logger.info(message);
            PbComm.AppStateMessage.AppState state = PbComm.AppStateMessage.AppState.FOREGROUND;
            // After the restore, every session is told the app is in the foreground.
            station.sendMessageToAll(new MonitorsMessages.AppStateMessage(state));
            return;
        }
        case 3: {
            BabyStationCameraManager manager = (BabyStationCameraManager) this.target;
            SimpleCallback callback = (SimpleCallback) this.argument;
            // Sleeping state, HIGH exposure for both the ambient and current values, and forceAwake
            // are all set before the optional callback runs, so it observes them.
            manager.cameraState = CameraState.SLEEPING;
            manager.ambientExposureState = manager.exposureState = ImageExposureState.HIGH;
            manager.forceAwake = true;
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        case 4: {
            BabyToParentSession session = (BabyToParentSession) this.target;
            MonitorsRpcRequests.StopMonitoringRpcRequest request = (MonitorsRpcRequests.StopMonitoringRpcRequest) this.argument;
            BabyStation station = (BabyStation) session.station;
            boolean keepLullabyPlaying = false;
            BabyStationLullabyPlayer lullabyPlayer = station.lullabyPlayer;
            if (lullabyPlayer != null) {
                boolean playing = lullabyPlayer.isPlaying();
                // Example: a playing lullaby while monitoring is in any state other than
                // ACTIVE_MONITORING_RUNNING yields true; a stopped player, a missing player or
                // running monitoring all yield false.
                boolean inactive = station.monitoringState != BabyStationMonitoringState.ACTIVE_MONITORING_RUNNING;
                if (playing && inactive) {
                    keepLullabyPlaying = true;
                }
            }
            // The computed flag is sent as the askToStopLullabyPlayer field of the response.
            request.response(new MonitorsRpcResponses.StopMonitoringRpcResponse(PbComm.StopMonitoringRPCResponse.newBuilder().setAskToStopLullabyPlayer(keepLullabyPlaying).build()));
            return;
        }
        default: {
            CameraAndDisplay display = (CameraAndDisplay) this.target;
            PhotoAssetCallback callback = (PhotoAssetCallback) this.argument;
            // The photo callback is wrapped in notifier kind 1, so each platform listener receives
            // it through dispatch.
            PhotoAssetNotifier request = new PhotoAssetNotifier(callback, 1);
            display.platformListeners.dispatch(request);
        }
        }
    }
}
