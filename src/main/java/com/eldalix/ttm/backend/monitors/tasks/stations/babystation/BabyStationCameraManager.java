/*
 * Extends StationCameraManager with the state of one baby-station camera (availability,
 * connection, mirroring, flashlight, zoom, exposure and low-light mode) and two actions.
 * bestCamera prefers the camera id last stored for a facing in UserDefaults and falls back to the
 * superclass choice. changeCamera asks the platform side, through weak main-thread listeners, to
 * switch cameras; on success the callback records the selection and persists facing and id so a
 * later bestCamera call finds it, and on failure it reports false. release drops the platform
 * listeners.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera;
import com.eldalix.ttm.backend.common.tasks.stations.sender.CameraFacing;
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode;
import com.eldalix.ttm.backend.common.tasks.stations.sender.StationCameraManager;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

import javax.annotation.Nullable;


public class BabyStationCameraManager extends StationCameraManager implements ManualRelease {

    public final BabyStationCameraManagerListener listener;
    public final UserDefaults userDefaults = UserDefaults.getInstance();
    /**
     * Camera switches and stops are sent only through this holder; changeCamera's BoolCallback
     * fires only when a platform-side inbound answers its callback.
     */
    public final WeakMainThreadListener<CameraAndDisplay.CameraPlatformInbound> platformListeners = new WeakMainThreadListener<>();

    public CameraState cameraState;
    public boolean isStarted;
    public boolean isConnected;
    public boolean isRunning;
    public boolean isMirrored;
    public float threshold;

    /** Reported to the parent stations in the camera and flashlight state. */
    public boolean flashlightOn;
    public boolean flashlightAvailable;
    public float zoom = 1.0f;
    public boolean zoomSupported;
    public LowLightMode lowLightMode = LowLightMode.OFF;
    /** Exposure of the camera image and of the ambient light; LOW interrupts motion detection. */
    public ImageExposureState exposureState = ImageExposureState.HIGH;
    public ImageExposureState ambientExposureState = ImageExposureState.HIGH;
    /** Set while the camera runs but is not ready yet; photo requests wait for onCameraReady. */
    public boolean cameraStarting;
    /** Set while the camera is kept awake; frames then go to no video event or cache. */
    public boolean forceAwake;

    public BabyStationCameraManager(BabyStationCameraManagerListener listener) {
        // A new manager starts with the camera NOT_AVAILABLE, every status flag false and a
        // threshold of 0.1.
        this.cameraState = CameraState.NOT_AVAILABLE;
        this.isStarted = false;
        this.isConnected = false;
        this.isRunning = false;
        this.isMirrored = false;
        this.threshold = 0.1f;
        this.listener = listener;
    }

    @Override
    @Nullable
    public Camera bestCamera(CameraFacing cameraFacing) {
        // The key is built from the facing's enum name and is the same key that changeCamera
        // writes after a successful switch.
        String item = this.userDefaults.getString("LATEST_BS_CAMERA_DEVICE_" + cameraFacing.name());
        // A missing stored id, or one findCamera cannot resolve, falls through to the superclass
        // choice.
        Camera findCamera = item != null ? findCamera(item) : null;
        if (findCamera != null) {
            return findCamera;
        }
        // Nasledovne vyberanie prebieha v super triede StationCameraManager
        return super.bestCamera(cameraFacing);
    }

    public void changeCamera(String cameraId, final BoolCallback boolCallback) {
        this.platformListeners.notifyListener(inbound -> inbound.changeCamera(cameraId, new BabyStationGuiChangeCameraCallback() {

            @Override
            public void onCameraChanged(boolean connected, boolean mirrored) {
                BabyStationCameraManager babyStationCameraManager = BabyStationCameraManager.this;
                // cameraId must be an id findCamera resolves, because its facing is read on the
                // next line without a null check.
                babyStationCameraManager.selectedId = cameraId;
                String name = babyStationCameraManager.findCamera(cameraId).facing.name();
                // Facing and per-facing device id are both persisted, so bestCamera for that
                // facing returns this camera next time.
                BabyStationCameraManager.this.userDefaults.storeValue("LATEST_BS_CAMERA_FACING", name, false);
                BabyStationCameraManager.this.userDefaults.storeValue("LATEST_BS_CAMERA_DEVICE_" + name, cameraId, false);
                BabyStationCameraManager.this.isConnected = connected;
                BabyStationCameraManager.this.isMirrored = mirrored;
                // When the switched camera is not connected, the camera is stopped with no
                // callback and marked not running, yet the switch is still reported as true.
                if (!connected) {
                    BabyStationCameraManager.this.platformListeners.notifyListener(inbound -> inbound.stopCamera(null), false);
                    BabyStationCameraManager.this.isRunning = false;
                }
                boolCallback.onResult(true);
            }

            @Override
            public void onFailure() {
                // This override replaces the interface default, so a failure reports false without
                // touching selectedId, the stored ids or the flags.
                boolCallback.onResult(false);
            }
        }), false);
    }

    /**
     * The camera comes back with the flashlight off.
     */
    public void resume() {
        this.flashlightOn = false;
    }

    @Override
    public void release() {
        // Only the platform listeners are released; camera state fields keep their values.
        this.platformListeners.release();
    }
}
