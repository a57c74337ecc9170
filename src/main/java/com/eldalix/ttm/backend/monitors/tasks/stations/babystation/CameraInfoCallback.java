/*
 * Drives camera setup for the camera manager. Used as a listener callback, kinds 0 and 1 push the
 * manager's zoom to a platform camera. Any other kind asks the platform for camera info and passes
 * a new kind 3 instance as the reply target. The reply arrives in onCameraInfoFetched, which
 * stores the camera list, picks the camera to select, marks the manager as started and sets its
 * camera state.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera;
import com.eldalix.ttm.backend.common.tasks.stations.sender.CameraFacing;

import java.util.ArrayList;

public final class CameraInfoCallback implements SafeListener.SafeListenerCallback, CameraAndDisplay.FetchCameraInfoCallback {

    // Selects which of the bundled actions this instance runs.
    public final int kind;

    public final BabyStationCameraManager manager;

    public CameraInfoCallback(BabyStationCameraManager manager, int k) {
        kind = k;
        this.manager = manager;
    }

    @Override
    public void call(Object t) {
        switch (kind) {
            case 0:
                ((CameraAndDisplay.CameraPlatformInbound) t).setZoom(manager.zoom);
                break;
            case 1:
                ((CameraAndDisplay.CameraPlatformInbound) t).setZoom(manager.zoom);
                break;
            default: {
                CameraAndDisplay.CameraPlatformInbound inbound = (CameraAndDisplay.CameraPlatformInbound) t;
                // This instance serves only as the receiver of onCameraInfoFetched.
                inbound.fetchCameraInfo(new CameraInfoCallback(manager, 3));
                break;
            }
        }
    }

    @Override
    public void onCameraInfoFetched(ArrayList cameras) {
        BabyStationCameraManager babyStationCameraManager = manager;
        Camera camera = null;
        babyStationCameraManager.setCameras(null, cameras);
        // With no saved value, BACK is used; a saved string that names no CameraFacing constant
        // makes valueOf throw IllegalArgumentException.
        String facingString = babyStationCameraManager.userDefaults.getString("LATEST_BS_CAMERA_FACING");
        if (facingString == null) {
            facingString = "BACK";
        }
        CameraFacing lastFacingEnum = CameraFacing.valueOf(facingString);
        // Prefer the camera facing that was used last time, if it is still available.
        if (lastFacingEnum != null && babyStationCameraManager.getAvailableFacings().contains(lastFacingEnum)) {
            Camera facingCamera = babyStationCameraManager.bestCamera(lastFacingEnum);
            if (facingCamera != null) {
                camera = facingCamera;
            }
        }
        // If the saved facing has no camera, the first camera in list order is used. With an empty
        // list, selectedId keeps its earlier value.
        if (camera != null) {
            babyStationCameraManager.selectedId = camera.id;
        }
        else if (!cameras.isEmpty()) {
            // The list is raw, so its first element is cast to Camera.
            babyStationCameraManager.selectedId = ((Camera) cameras.get(0)).id;
        }
        babyStationCameraManager.isStarted = true;
        // An empty list gives NOT_AVAILABLE and a two-camera list gives SLEEPING; isStarted and
        // the state are both set before the listener hears of the change.
        babyStationCameraManager.cameraState = cameras.isEmpty() ? CameraState.NOT_AVAILABLE : CameraState.SLEEPING;
        babyStationCameraManager.listener.onCameraStateChanged();
    }
}
