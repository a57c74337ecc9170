/*
 * Runs one of three station jobs chosen by kind, with target and argument cast to the types that
 * job expects. Kind 0 captures a motion event with a video cache snapshot. Kind 1 routes a new
 * video source into the current activity log event and the video cache. Any other kind answers a
 * start video receiving request.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.video.VideoCache;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogVideoEvent;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import pb.PbComm;

public final class BabyStationTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public BabyStationTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BabyStationMotionListener ctx = (BabyStationMotionListener) target;
                Object data = argument;
                // activeSession is dereferenced without a check, so it must be set before this
                // task runs.
                ctx.station.activeSession.captureEventIfDue(data, ActivityLogEventType.CaptureEventReason.MOTION, null, ctx.station.videoCache.snapshot());
                break;
            case 1:
                BabyStation station = (BabyStation) target;
                Object source = argument;
                ActiveMonitoringSession session = station.activeSession;
                // Nothing is forwarded without an active session or while the camera manager's
                // forceAwake flag is set.
                if (session != null && !station.cameraAndDisplay.cameraManager.forceAwake) {
                    boolean hasSession = session.currentVideoEvent != null;
                    if (hasSession) {
                        // The unlocked null check only decides whether to take the lock;
                        // currentVideoEvent is read again inside the lock because it can change
                        // between the check and acquiring the monitor.
                        synchronized (session) {
                            CurrentActivityLogVideoEvent currentEvent = session.currentVideoEvent;
                            if (currentEvent != null) {
                                currentEvent.setSource(source);
                            }
                        }
                    }
                    VideoCache cache = station.videoCache;
                    // Frames are stored only once lastUpdateTime holds a value other than -1.
                    boolean cacheReady = cache.lastUpdateTime != -1L;
                    if (cacheReady) {
                        cache.storeFrame(source);
                    }
                }
                break;
            default:
                BabyToParentSession parentSession = (BabyToParentSession) target;
                CommonRpcRequests.StartVideoReceivingRpcRequest req = (CommonRpcRequests.StartVideoReceivingRpcRequest) argument;
                BabyStation babyStation = (BabyStation) parentSession.station;
                // Without a registered listener, the request receives no response from this task.
                if (babyStation.babyStationListeners.hasListener()) {
                    BabyStationListener listener = babyStation.babyStationListeners.getListener();
                    // The listener's progress value for this session becomes the float sent with
                    // the SUCCESS response, and screen dimming is stopped before answering.
                    float qualityValue = listener.getSessionProgress(parentSession);
                    babyStation.cameraAndDisplay.stopScreenDimming();
                    CommonRpcResponses.StartVideoReceivingRpcResponse response = new CommonRpcResponses.StartVideoReceivingRpcResponse(PbComm.StartVideoReceivingRPCResponse.Result.SUCCESS, qualityValue);
                    req.response(response);
                }
                break;
        }
    }
}
