/*
 * SimpleCallback whose mode decides both how target is cast and what completion does. Mode 0
 * signals a stop-recording callback. Mode 1 completes a wrapped callback and logs a
 * monitoring_started analytics event. Other modes clear a camera manager's starting flag and
 * notify its listener.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.StopVideoRecordingCallback;

public final class BabyStationStepCallback implements SimpleCallback {
    public final int mode;
    /**
     * The expected type depends on mode; a mismatched pairing fails with a ClassCastException in
     * onDone.
     */
    public final Object target;

    public BabyStationStepCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
    public final void onDone() {
        switch (mode) {
            case 0: {
                StopVideoRecordingCallback stopVideoRecordingCallback = (StopVideoRecordingCallback) target;
                if (stopVideoRecordingCallback != null) {
                    stopVideoRecordingCallback.onStopped();
                }
                return;
            }
            case 1: {
                SimpleCallback simpleCallback = (SimpleCallback) target;
                // The wrapped callback completes before the analytics event is logged; a null
                // target in this mode would throw.
                simpleCallback.onDone();
                AnalyticsEventLogger.getInstance().logEvent("monitoring_started");
                return;
            }
            default: {
                BabyStationCameraManager babyStationCameraManager = (BabyStationCameraManager) target;
                // The flag is cleared before the listener is called, so the listener already sees
                // the camera as no longer starting.
                babyStationCameraManager.cameraStarting = false;
                new BabyStationCallbackDispatcher(13).call(babyStationCameraManager.listener);
                return;
            }
        }
    }
}
