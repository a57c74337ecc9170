/*
 * Bundles two captured values and a kind number into one object that several callback and listener
 * interfaces can call into. Each callback method casts first and second to the types its path
 * needs, so the constructor arguments must match the method that will later be invoked, or a
 * ClassCastException follows at call time. dispatch also switches on kind to route lullaby errors,
 * video-quality checks, session updates, camera switching, camera status and notification events.
 * The other methods answer video RPC requests, relay lullaby player state, push motion
 * notifications and report snapshot results.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera;
import com.eldalix.ttm.backend.common.tasks.stations.sender.StationCameraManager;
import com.eldalix.ttm.backend.common.video.PhotoAsset;
import com.eldalix.ttm.backend.common.video.PhotoAssetCallback;
import com.eldalix.ttm.backend.monitors.MonitorsConstants;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreviewCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.VideoActivityLogEventModel;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import pb.PbComm;
import pb.PbPushNotifications;

public final class TaskWrapper implements VideoActivityLogEventModel.GetVideoNotificationThumbnailUrlsCallback, OptionalValue.Action, MulticastListener.MulticastListenerCallback, BabyStationStartVideoHardwareCallback, SafeListener.SafeListenerCallback, PhotoAssetCallback, AbstractStation.EachStationCallback, BabyStationStartVideoRecordingCallback {
    /**
     * Chooses the dispatch branch: 2, 4, 6, 7 and 8 each have their own handler, and any other
     * value takes the string event path. The other callback methods ignore it.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The argument order is first, then kind, then second, which differs from the field order.
     */
    public TaskWrapper(Object first, int kind, Object second) {

        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void dispatch(Object arg) {
        switch (kind) {
            case 2: {
                BabyStationLullabyPlayer$1 playerListener = (BabyStationLullabyPlayer$1) first;
                // The listener's this$0 value, not playerListener itself, is what gets passed to
                // onLullabyPlayerError as the player argument.
                Exception exception = (Exception) second;
                ((StationLullabyPlayerListener) arg).onLullabyPlayerError(playerListener.this$0, exception);
                return;
            }
            case 4: {
                VideoQualityManager manager = (VideoQualityManager) first;
                WebRtcVideoQuality quality = (WebRtcVideoQuality) second;
                VideoQualityManager.GlobalQualityCheck check = (VideoQualityManager.GlobalQualityCheck) arg;
                // The global check may replace the requested quality. A change happens only when
                // the result differs from the current target, so repeated identical checks notify
                // nobody.
                WebRtcVideoQuality adjustedQuality = check.adjust(quality);
                if (!adjustedQuality.equals(manager.targetQuality)) {
                    String message = "Update video quality from " + manager.targetQuality + " to " + adjustedQuality;
                    VideoQualityManager.LOGGER.info(message);
                    // The target is updated before the listeners are invoked, so any listener that
                    // reads manager.targetQuality sees the new value.
                    manager.targetQuality = adjustedQuality;
                    QualityListenerAction action = new QualityListenerAction(7, adjustedQuality);
                    manager.listeners.invokeAll(action);
                }
                return;
            }
            case 6: {
                BabyStation station = (BabyStation) first;
                SimpleCallback callback = (SimpleCallback) second;
                BabyToParentSession session = (BabyToParentSession) arg;
                // The flag true is passed through together with the caller's callback. When that
                // callback fires is left to updateSession.
                station.updateSession(session, true, callback);
                return;
            }
            case 7: {
                BabyStationCameraManager manager = (BabyStationCameraManager) first;
                BoolCallback callback = (BoolCallback) second;
                CameraAndDisplay.CameraPlatformInbound inbound = (CameraAndDisplay.CameraPlatformInbound) arg;
                // A null selection and an id the manager no longer knows
                // (CameraIdNotFoundException) are both treated as having no camera.
                String cameraId = manager.selectedCameraId;
                Camera camera;
                if (cameraId != null) {
                    try {
                        camera = manager.getCamera(cameraId);
                    } catch (StationCameraManager.CameraIdNotFoundException e) {
                        camera = null;
                    }
                } else {
                    camera = null;
                }
                // Without a camera there is nothing to switch to; the switch is reported as failed.
                if (camera == null) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;
                }
                // The caller's callback is not invoked here. It is passed on inside
                // CameraSwitchCallback together with the manager.
                inbound.switchCamera(camera.id, new CameraManagerAction(2, manager), new CameraSwitchCallback(manager, callback, 2));
                return;
            }
            case 8: {
                BabyStationCameraManager manager = (BabyStationCameraManager) first;
                SimpleCallback callback = (SimpleCallback) second;
                CameraAndDisplay.CameraPlatformInbound inbound = (CameraAndDisplay.CameraPlatformInbound) arg;
                // Nothing is reported synchronously; the caller's callback is passed on inside
                // CameraStatusCallback.
                inbound.fetchCameraStatus(new CameraStatusCallback(manager, 3, callback));
                return;
            }
            // Any kind not matched above lands here and expects both captured values to be
            // strings, which are passed unchanged to the listener's onEvent.
            default: {
                String firstValue = (String) first;
                String secondValue = (String) second;
                NotificationsEventsGenerator.Lisnener listener = (NotificationsEventsGenerator.Lisnener) arg;
                listener.onEvent(firstValue, secondValue);
                return;
            }
        }
    }

    @Override
    public final void apply(Object arg) {
        BabyStationLullabyPlayer player = (BabyStationLullabyPlayer) first;
        Jid jid = (Jid) second;
        BabyStationCommunicationProvider provider = (BabyStationCommunicationProvider) arg;
        // The player's state is read at the moment of the call, so each invocation sends a current
        // snapshot to the given jid.
        provider.sendMessage(jid, new MonitorsMessages.LullabyPlayerStateMessage(player.getPlayerState()));
    }

    @Override
    public final void onCameraStateResult(CommonMessages.CameraAndFlashlightState cameraAndFlashlightState, boolean z) {
        BabyToParentSession babyToParentSession = (BabyToParentSession) first;
        CommonRpcResponses.StartVideoBroadcastingRpcResponse startVideoBroadcastingRpcResponse;
        // On success, the broadcaster is set to the manager's current target quality before the
        // reply goes out. On failure, the quality is left alone and NOT_AVAILABLE is returned.
        // Both replies carry the reported camera and flashlight state.
        if (z) {
            WebRtcVideoQuality webRtcVideoQuality = babyToParentSession.videoQualityManager.targetQuality;
            babyToParentSession.videoBroadcaster.setVideoQuality(webRtcVideoQuality);
            startVideoBroadcastingRpcResponse = new CommonRpcResponses.StartVideoBroadcastingRpcResponse(PbComm.StartVideoBroadcastingRPCResponse.Result.SUCCESS, cameraAndFlashlightState);
        } else {
            startVideoBroadcastingRpcResponse = new CommonRpcResponses.StartVideoBroadcastingRpcResponse(PbComm.StartVideoBroadcastingRPCResponse.Result.NOT_AVAILABLE, cameraAndFlashlightState);
        }
        ((CommonRpcRequests.StartVideoBroadcastingRpcRequest) second).response(startVideoBroadcastingRpcResponse);
    }

    @Override
    public final void onRecordingResult(PbComm.StartVideoRecordingRPCResponse.Result result) {
        BabyToParentSession babyToParentSession = (BabyToParentSession) first;
        CommonRpcRequests.StartVideoRecordingRpcRequest startVideoRecordingRpcRequest = (CommonRpcRequests.StartVideoRecordingRpcRequest) second;
        // The mapping relies on the declaration order of the Result constants: 0 is success, 1 is
        // already running and 2 is failure. Reordering that enum would change which response is
        // sent.
        int ordinal = result.ordinal();
        if (ordinal == 0) {
            // A success reply carries the maximum recording duration, and only after it is sent is
            // the session marked as recording.
            startVideoRecordingRpcRequest.response(CommonRpcResponses.StartVideoRecordingRpcResponse.success(MonitorsConstants.VideoRecording.MAX_DURATION));
            babyToParentSession.recordingStarted = true;
        } else if (ordinal != 1) {
            // An ordinal above 2 matches no branch, so no response is sent for it.
            if (ordinal == 2) {
                startVideoRecordingRpcRequest.response(CommonRpcResponses.StartVideoRecordingRpcResponse.failure());
            }
        } else {
            startVideoRecordingRpcRequest.response(CommonRpcResponses.StartVideoRecordingRpcResponse.alreadyRunning());
        }
    }

    @Override
    public final void onThumbnailUrls(String str, String str2) {
        BabyStation$15 stationCallback = (BabyStation$15) first;
        SimpleCallback simpleCallback = (SimpleCallback) second;
        BabyStation babyStation = stationCallback.station;
        // Without a notification target no push is built. Each session receives the same
        // notification instance through forEachSession.
        String str3 = babyStation.notificationTarget;
        if (str3 != null) {
            PbPushNotifications.PushNotification notification = InMonitoringPushNotifications.buildMotionNotification(str3, babyStation.getDeviceName(), babyStation.getDeviceId(), str, str2);
            babyStation.forEachSession(new PushNotificationAction(notification, 1));
        }
        // This runs whether or not a notification was sent, so the caller always continues.
        simpleCallback.call();
    }

    @Override
    public final void onPhotoCaptured(PhotoAsset photoAsset) {
        BabyStation babyStation = (BabyStation) first;
        ActivityLogVideoSnapshotPreviewCallback activityLogVideoSnapshotPreviewCallback = (ActivityLogVideoSnapshotPreviewCallback) second;
        // A null asset means the capture failed and is reported as an error. Otherwise a MANUAL
        // snapshot event is created in the station's activity log and handed to onSuccess.
        if (photoAsset != null) {
            activityLogVideoSnapshotPreviewCallback.onSuccess(babyStation.activityLog.createSnapshotEvent(photoAsset, ActivityLogEventType.CaptureEventReason.MANUAL, null));
        } else {
            activityLogVideoSnapshotPreviewCallback.onError(new Exception("Snapshot capture failed!"));
        }
    }
}
