package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;

/**
 * A merged baby station listener callback. Type 4 asks a global quality check what the video
 * quality manager (target) may use of the desired quality (arg); a real change is stored and its
 * listeners hear of it. Type 7 asks a camera platform to start the camera manager's (target)
 * selected camera. Type 6, as a simple callback, removes every session of the baby station (target)
 * once all are disconnected, then runs the stop's callback (arg).
 */
public final class StationActionCallback implements MulticastListener.MulticastListenerCallback, SafeListener.SafeListenerCallback, SimpleCallback {

    public final Object target;

    public final int type;

    public final Object arg;

    public StationActionCallback(Object target, int type, Object arg) {
        this.target = target;
        this.type = type;
        this.arg = arg;
    }

    @Override
    public final void call(Object obj) {
        switch (this.type) {
            case 4:
                VideoQualityManager manager = (VideoQualityManager) this.target;
                WebRtcVideoQuality adjustedQuality = ((VideoQualityManager.GlobalQualityCheck) obj).check((WebRtcVideoQuality) this.arg);
                // Listeners hear only of a real change; the quality is stored before they run.
                if (!adjustedQuality.equals(manager.currentQuality)) {
                    VideoQualityManager.LOGGER.info("Update video quality from " + manager.currentQuality + " to " + adjustedQuality);
                    manager.currentQuality = adjustedQuality;
                    manager.qualityListeners.notifyListeners(listener -> listener.onVideoQualityChanged(adjustedQuality));
                }
                return;
            case 7:
                // The platform starts the selected camera; once it runs, the camera manager
                // (target) is RUNNING and the start callback (arg) hears true.
                BabyStationCameraManager cameraManager = (BabyStationCameraManager) this.target;
                BoolCallback startCallback = (BoolCallback) this.arg;
                ((CameraAndDisplay.CameraPlatformInbound) obj).startCamera(cameraManager.selectedId, () -> {
                    cameraManager.cameraState = CameraState.RUNNING;
                    startCallback.onResult(true);
                }, null);
                return;
        }
    }

    @Override
    public final void onDone() {
        switch (this.type) {
            case 6:
                // The last session removed ends the monitoring (removeConnectedSession sets the state).
                BabyStation station = (BabyStation) this.target;
                station.forEachSession(s -> station.removeConnectedSession(s, false, null));
                ((SimpleCallback) this.arg).onDone();
                return;
        }
    }
}
