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

/**
 * kind selects the action, and target and argument must match the casts of that kind. Any kind
 * above 4 becomes a photo request.
 */
public final class BabyStationCallback implements SimpleCallback {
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
            BabyStationPhotoContext ctx = (BabyStationPhotoContext) this.target;
            ActivityLogVideoPreview preview = (ActivityLogVideoPreview) this.argument;
            // The preview goes to every session through adapter kind 5, which sends only to
            // sessions with a recording pending.
            BabyStationCallbackAdapter adapter = new BabyStationCallbackAdapter(5, preview);
            ctx.station.forEachSession(adapter);
            return;
        }
        case 1: {
            BabyStationPhotoContext ctx = (BabyStationPhotoContext) this.target;
            CurrentActivityLogEvent event = (CurrentActivityLogEvent) this.argument;
            ActivityLogEventConsumer eventConsumer = new ActivityLogEventConsumer(event, 0);
            BabyStation station = ctx.station;
            // Each session receives the event first, then the activity log listener if one is
            // present.
            station.forEachSession(new SessionConsumerCallback(eventConsumer, 1));
            station.activityLogNotifier.listener.ifPresent(new ActivityLogEventConsumer(event, 1));
            return;
        }
        case 2: {
            BabyStation station = (BabyStation) this.target;
            Jid jid = (Jid) this.argument;
            String message = "Restore after crash of " + jid + " completed.";
            BabyStation.logger.info(message);
            PbComm.AppStateMessage.AppState state = PbComm.AppStateMessage.AppState.FOREGROUND;
            // Once the restore completes, FOREGROUND is broadcast to all sessions.
            station.broadcast(new MonitorsMessages.AppStateMessage(state));
            return;
        }
        case 3: {
            BabyStationCameraManager manager = (BabyStationCameraManager) this.target;
            SimpleCallback callback = (SimpleCallback) this.argument;
            // Sleeping state, HIGH exposure for both requested and current values, and forceAwake
            // are all set before the optional callback runs, so it observes them.
            manager.cameraState = CameraState.SLEEPING;
            manager.requestedExposureState = manager.exposureState = ImageExposureState.HIGH;
            manager.forceAwake = true;
            if (callback != null) {
                callback.call();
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
                boolean inactive = !station.isActive();
                // The response reports true only when a player exists, is playing, and the station
                // is inactive.
                if (playing && inactive) {
                    keepLullabyPlaying = true;
                }
            }
            request.response(new MonitorsRpcResponses.StopMonitoringRpcResponse(keepLullabyPlaying));
            return;
        }
        default: {
            CameraAndDisplay display = (CameraAndDisplay) this.target;
            PhotoAssetCallback callback = (PhotoAssetCallback) this.argument;
            // The request is forwarded to the platform listener, which delivers the asset to the
            // given callback.
            PhotoRequestCallback request = new PhotoRequestCallback(callback, 1);
            display.platformListener.notifyListener(request);
        }
        }
    }
}
