/*
 * Runs after a camera operation finishes, with the action chosen by kind. Kinds 0 and 1 first
 * dispatch a listener event built from dispatcher code 11 or 12, then pass the result on. Any
 * other kind records the outcome as the manager's camera state, tells the manager, and forwards
 * the result if a callback was given.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;

public final class CameraStateCallback implements BoolCallback {

    // Selects which of the bundled actions this instance runs.
    public final int kind;

    public final BabyStationCameraManager manager;

    public final BoolCallback callback;

    public CameraStateCallback(BabyStationCameraManager manager, BoolCallback callback, int k) {
        kind = k;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success) {

        switch (kind) {
            case 0: {
                BabyStationCallbackDispatcher dispatcher = new BabyStationCallbackDispatcher(11);
                manager.listeners.dispatch(dispatcher);
                // Unlike the default branch, this does not check for null, so kinds 0 and 1 need a
                // non-null callback.
                callback.onResult(success);
                break;
            }
            case 1: {
                BabyStationCallbackDispatcher dispatcher = new BabyStationCallbackDispatcher(12);
                manager.listeners.dispatch(dispatcher);
                callback.onResult(success);
                break;
            }
            default:
                // True maps to RUNNING and false to NOT_AVAILABLE; the state is set before
                // notifyStateChanged so the notification sees the new value.
                if (success) {
                    manager.cameraState = CameraState.RUNNING;
                } else {
                    manager.cameraState = CameraState.NOT_AVAILABLE;
                }
                manager.notifyStateChanged();
                if (callback != null) {
                    callback.onResult(success);
                }
                break;
        }
    }
}
