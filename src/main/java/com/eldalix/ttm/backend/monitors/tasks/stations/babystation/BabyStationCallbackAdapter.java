/*
 * One object serves as several listener types, where kind picks the action in call and payload
 * carries the data or request that action needs. call, and accept through it, passes motion state,
 * event updates, video quality, battery status or low light mode to the given target, or sends
 * activity log and recording messages to a parent session. The other callbacks ignore kind and
 * cast payload straight to the type their interface needs: a camera change request, an audio
 * packet holder or a motion listener. Each instance must therefore be built with the payload that
 * matches how it is registered.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.audio.CompressedInputAudioBuffer;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode;
import com.eldalix.ttm.backend.common.video.PhotoAsset;
import com.eldalix.ttm.backend.common.video.PhotoAssetCallback;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector;
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorState;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoSnapshotPreview;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import pb.PbComm;

public final class BabyStationCallbackAdapter implements SafeListener.SafeListenerCallback, PhotoAssetCallback, AbstractStation.EachStationCallback, BabyStationChangeCameraCallback, CompressedInputAudioBuffer.CompressedBufferListener {
    /**
     * Only kinds 0, 2, 3, 4, 5, 7 and 8 have their own case in call; any other value, including 1
     * and 6, reaches the low light mode default.
     */
    public final int kind;
    public final Object payload;

    public BabyStationCallbackAdapter(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void call(Object target) {
        switch (kind) {
            case 0:
                ((BabyStationListener) target).onMotionDetectorState((CameraMotionDetectorState) payload);
                break;
            case 2:
                ((BabyStationListener) target).onMotionState((CameraMotionDetector.MotionState) payload);
                break;
            case 3:
                ((BabyStationListener) target).onEventUpdated(payload);
                break;
            case 4:
                BabyToParentSession parentSession = (BabyToParentSession) target;
                MonitorsMessages.ActivityLogUpdateMessage updateMessage = (MonitorsMessages.ActivityLogUpdateMessage) payload;
                // Only sessions that follow the activity log get updates.
                if (parentSession.activityLogActive) {
                    parentSession.sendMessage(updateMessage);
                }
                break;
            case 5:
                BabyToParentSession session = (BabyToParentSession) target;
                ActivityLogVideoPreview preview = (ActivityLogVideoPreview) payload;
                // Clearing the flag after sending keeps a repeated broadcast from sending a second
                // finished message to the same session.
                if (session.recordingActive) {
                    session.sendMessage(MonitorsMessages.VideoRecordingDidFinishMessage.success(preview.toProto()));
                    session.recordingActive = false;
                }
                break;
            case 7:
                ((VideoQualityManager.VideoQualityChangeListener) target).onVideoQualityChanged((WebRtcVideoQuality) payload);
                break;
            case 8:
                ((BabyToParentSession) target).sendMessage(new CommonMessages.BatteryStatusMessage(((BatteryStatus) payload).toProto()));
                break;
            // Any kind without a case lands here, so a listener built with such a kind must
            // receive a camera platform target and a LowLightMode payload.
            default:
                ((CameraAndDisplay.CameraPlatformInbound) target).setLowLightMode((LowLightMode) payload);
                break;
        }
    }

    /** Sessions handed in by forEachSession take the same branches as call. */
    @Override
    public final void accept(Object target) {
        call(target);
    }

    @Override
    public final void onCameraChanged(CommonMessages.CameraAndFlashlightState state, boolean success) {
        CommonRpcRequests.ChangeCameraRpcRequest request = (CommonRpcRequests.ChangeCameraRpcRequest) payload;
        // A true success flag maps to SUCCESS and false to FAILURE; the camera state is returned
        // either way.
        CommonRpcResponses.CameraCommandRpcResponse response = new CommonRpcResponses.CameraCommandRpcResponse(state, success ? PbComm.Result.SUCCESS : PbComm.Result.FAILURE);
        request.response(response);
    }

    @Override
    public final void onData(byte[] audioData, boolean isStereo, RangeContainer.DataType dataType) {
        CompressedAudioBuffersForPacket packet = (CompressedAudioBuffersForPacket) payload;
        // The audio data, channel flag and data type are passed on unchanged to the packet's
        // listener.
        packet.listener.onAudioPacket(audioData, isStereo, dataType);
    }

    @Override
    public final void onPhotoAsset(PhotoAsset asset) {
        BabyStationMotionListener ctx = (BabyStationMotionListener) payload;
        // A null asset, or no active monitoring session, ends here without creating any event.
        if (asset != null) {
            ActiveMonitoringSession session = ctx.station.activeSession;
            if (session != null) {
                ActivityLogVideoSnapshotPreview preview = session.createPhotoEvent(asset, ActivityLogEventType.CaptureEventReason.MOTION, null);
                // For a live session the photo event is always created, but its jpg file URL is
                // requested only when some station is pending, with the motion listener passed to
                // the URL callback.
                if (ctx.station.anyStationPending()) {
                    BabyStationMotionUrlCallback snapshotCallback = new BabyStationMotionUrlCallback(ctx);
                    preview.event.getFileUrl(null, "jpg", snapshotCallback);
                }
            }
        }
    }
}
