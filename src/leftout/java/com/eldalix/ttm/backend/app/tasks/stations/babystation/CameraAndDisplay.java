/*
 * Coordinates a baby-station camera. It holds the BabyStationCameraManager, two IdleTimer
 * instances and the paused, enabled and flashlight flags, and it relays state to an optional state
 * provider and to platform listeners. The constructor registers a focus listener with the AppFocus
 * singleton, and only release() removes it, so each instance must be released when it is no longer
 * used. pause(), resume() and reset() change the paused flag and notify listeners.
 * onCameraStopped() reports to the provider only when not paused. buildState() and toMessage()
 * snapshot the camera manager's fields for messaging.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import focus.WatchDogFocusListener;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.app.tasks.stations.camera.Camera;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcVideoQuality;
import com.eldalix.ttm.backend.app.video.PhotoAssetCallback;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import handlers.TimeUpdateAction;

import actions.CameraIdleCallback;
import actions.CameraIdleStopCallback;
import actions.CameraStateNotifier;
import actions.OpenCameraCallback;
import actions.ProviderStateAction;
import actions.ReceiverEvent;

import pb.PbComm;

import cameratasks.CameraOpenNotifier;

public class CameraAndDisplay implements ManualRelease {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(CameraAndDisplay.class, logLevel.level);

    // Timers.
    public IdleTimer cameraIdleTimer;
    public IdleTimer displayIdleTimer;

    public boolean active = false;

    /**
     * Starts empty and returns to empty in release(). Every provider notification goes through
     * ifPresent, so while it is empty those notifications do nothing.
     */
    @Nonnull
    public OptionalValue<BabyStationStateProvider> stateProvider = (OptionalValue<BabyStationStateProvider>) OptionalValue.EMPTY;

    @Nonnull
    public OptionalValue<BabyStationCommunicationProvider> communicationProvider = (OptionalValue<BabyStationCommunicationProvider>) OptionalValue.EMPTY;

    public final BabyStationCameraManager cameraManager;

    public final MainThreadListener<CameraInterruptionListener> interruptionListeners = new MainThreadListener<>();
    /**
     * Weak listener set that receives ReceiverEvent values from pause() and reset().
     * setPlatformInbound() installs its single listener directly.
     */
    public final WeakMainThreadListener<CameraPlatformInbound> platformInboundListeners = new WeakMainThreadListener<>();

    public interface BabyStationStateProvider {
        boolean isCameraAvailable();
        boolean isStreaming();
        boolean isRecording();
    }

    /**
     * Set by pause() and cleared by reset() and resume(). While it is set, onCameraStopped() skips
     * the provider notification.
     */
    public boolean paused = false;
    public boolean enabled = true;
    /**
     * Forced to false by both pause() and resume(). It is not part of the message that
     * buildState() produces.
     */
    public boolean flashlightOn = false;

    public AppFocus.FocusStateListener focusListener;


    /**
     * The camera manager is created before the timers because the stop callback of
     * displayIdleTimer holds a reference to it. The focus listener added to the global AppFocus
     * list here stays registered until release().
     */
    public CameraAndDisplay(@Nonnull BabyStationStateProvider stateProvider, @Nonnull BabyStationCommunicationProvider communicationProvider, @Nonnull BabyStationCameraManagerListener cameraListener) {

        this.stateProvider = new OptionalValue<>(stateProvider);
        this.communicationProvider = new OptionalValue<>(communicationProvider);

        // Region: CameraManager
        cameraManager = new BabyStationCameraManager(cameraListener);
        focusListener = new WatchDogFocusListener(this);
        AppFocus.getInstance().listeners.addListener(focusListener);

        // Region: Inits
        cameraIdleTimer = new IdleTimer(new CameraIdleCallback(this, 0), new CameraIdleCallback(this, 1));
        // No warning callback is given, so this timer has only the idle callback.
        displayIdleTimer = new IdleTimer(null, new CameraIdleStopCallback(cameraManager, 1));
    }

    /**
     * Unlike pause(), this leaves flashlightOn untouched and sends ON_RESET instead of ON_PAUSE.
     * Both stop the camera idle timer.
     */
    public void reset() {

        paused = false;
        cameraIdleTimer.stop();
        platformInboundListeners.notifyListeners(ReceiverEvent.ON_RESET, false);
    }

    /**
     * If there is no selected id, or no camera matches it, the wrapper gets false at once and no
     * listener is notified. Otherwise the open request, carrying the same wrapper, is dispatched
     * to the camera listeners. onFinished may be null.
     */
    public void openCamera(@Nullable BoolCallback onFinished) {
        OpenCameraCallback openCallback = new OpenCameraCallback(this, onFinished);
        String selectedId = cameraManager.selectedId;
        Camera camera;
        if (selectedId != null) {
            camera = cameraManager.findCamera(selectedId);
        } else {
            camera = null;
        }
        if (camera == null) {
            openCallback.onResult(false);
        } else {
            cameraManager.cameraListeners.notifyListeners(new CameraOpenNotifier(cameraManager, camera, openCallback), false);
        }
    }

    /**
     * Copies the running, connected, threshold, mirrored and selected-id values from the camera
     * manager into a new protobuf state message. The paused and flashlight flags are not included.
     */
    public PbComm.CameraAndFlashlightState buildState() {
        PbComm.CameraAndFlashlightState.Builder stateBuilder = PbComm.CameraAndFlashlightState.newBuilder();
        stateBuilder.m();
        PbComm.CameraAndFlashlightState.setRunning(stateBuilder.d, cameraManager.isRunning);
        stateBuilder.m();
        PbComm.CameraAndFlashlightState.setConnected(stateBuilder.d, cameraManager.isConnected);
        stateBuilder.m();
        PbComm.CameraAndFlashlightState.setThreshold(stateBuilder.d, cameraManager.threshold);
        stateBuilder.m();
        PbComm.CameraAndFlashlightState.setMirrored(stateBuilder.d, cameraManager.isMirrored);
        stateBuilder.m();
        PbComm.CameraAndFlashlightState.setSelectedId(stateBuilder.d, cameraManager.selectedId);

        return stateBuilder.g();
    }

    public void pause() {
        cameraIdleTimer.stop();
        paused = true;
        flashlightOn = false;
        platformInboundListeners.notifyListeners(ReceiverEvent.ON_PAUSE, false);
    }

    /**
     * Listeners are notified first and isRunning is cleared afterwards. A stop that happens during
     * a pause is not reported to the provider; the next resume() calls notifyProvider() and
     * catches up.
     */
    public final void onCameraStopped() {
        cameraManager.cameraListeners.notifyListeners(ReceiverEvent.ON_CAMERA_STOPPED, false);
        cameraManager.isRunning = false;
        if (!paused) {
            // Notify provider about camera state.
            notifyProvider();
        }
    }

    public Messages.CameraAndFlashlightState toMessage() {
        return new Messages.CameraAndFlashlightState(buildState());
    }

    /**
     * Always notifies the provider. It also sends the running notification when the manager state
     * is RUNNING, so SLEEPING and NOT_AVAILABLE get only the first notification.
     */
    public void resume() {
        paused = false;
        flashlightOn = false;
        notifyProvider();
        if (cameraManager.cameraState == CameraState.RUNNING) {
            notifyRunning();
        }
    }

    public void notifyProvider() {
        stateProvider.ifPresent(new ProviderStateAction(this, 2));
    }

    public final void notifyRunning() {
        stateProvider.ifPresent(new ProviderStateAction(this, 0));
    }

    /**
     * Stops both timers, releases the listener sets, unregisters the focus listener and empties
     * both providers. After this, notifyProvider(), notifyRunning() and notifyTimeUpdate() do
     * nothing.
     */
    @Override
    public void release() {

        cameraIdleTimer.release();
        displayIdleTimer.release();

        platformInboundListeners.release();

        AppFocus.getInstance().listeners.removeListener(focusListener);
        focusListener = null;

        interruptionListeners.release();

        // Dereferences.
        stateProvider = (OptionalValue<BabyStationStateProvider>) OptionalValue.EMPTY;
        communicationProvider = (OptionalValue<BabyStationCommunicationProvider>) OptionalValue.EMPTY;

        // Camera.
        cameraManager.cameraListeners.release();
    }

    /**
     * Installs the same inbound, or null to clear it, on both the camera manager's listeners and
     * platformInboundListeners; a set that is dispatching keeps it as pending. The camera state
     * notifier is sent between the two assignments and is skipped once the manager is released.
     */
    @ObjectiveCName("setPlatformInbound:")
    public void setPlatformInbound(@Nullable CameraPlatformInbound inbound) {
        // While listeners are being dispatched, the new listener is kept as pending.
        SafeListener cameraListeners = cameraManager.cameraListeners;
        if (cameraListeners.dispatching) {
            cameraListeners.pendingListener = inbound;
        } else {
            cameraListeners.listener = inbound;
        }
        if (!cameraManager.released) {
            cameraListeners.notifyListeners(new CameraStateNotifier(cameraManager, 2), false);
        }

        SafeListener inboundListeners = platformInboundListeners;
        if (inboundListeners.dispatching) {
            inboundListeners.pendingListener = inbound;
        } else {
            inboundListeners.listener = inbound;
        }
    }

    /**
     * Receives the camera list requested through fetchCameraInfo.
     */
    public interface FetchCameraInfoCallback {
        @ObjectiveCName("onCameraInfo:")
        void onCameraInfo(List<Camera> cameras);
    }

    public interface CameraInterruptionListener {
        void onInterruptionStart();
        void onInterruptionEnd();
    }


    /**
     * Operations the shared code calls on the platform side. The ObjectiveCName annotations fix
     * the selector names that Objective-C callers see.
     */
    public interface CameraPlatformInbound {
        void stopVideo();

        void pauseVideo();

        void stopAudio();

        void stopRecording();

        void closeCamera();

        @ObjectiveCName("startVideo:")
        void startVideo(@Nonnull BabyStationGuiStartVideoCallback onSuccessCallback);

        @ObjectiveCName("fetchCameraInfo:")
        void fetchCameraInfo(@Nonnull FetchCameraInfoCallback onResultCallback);

        @ObjectiveCName("changeCamera:onResult:")
        void changeCamera(@Nonnull String id, @Nonnull BabyStationGuiChangeCameraCallback onResultCallback);

        @ObjectiveCName("fetchPhotoAsset:")
        void fetchPhotoAsset(@Nonnull PhotoAssetCallback onResultCallback);

        /**
         * Maps a percentage to a video quality; it must not return null.
         */
        @Nonnull
        WebRtcVideoQuality getVideoQuality(int percentage);

        @ObjectiveCName("setVolume:")
        void setVolume(float volume);

        @Nullable
        Object getPlatformState();

        @ObjectiveCName("enableCamera:onResultCallback:")
        void enableCamera(@Nonnull String id, @Nullable BoolCallback onResultCallback);

        @ObjectiveCName("requestFocus:")
        void requestFocus(@Nullable SimpleCallback onFocusCallback);
    }

    /**
     * Forwards the remaining free time, in milliseconds, to the state provider if one is set.
     */
    public void notifyTimeUpdate(long remainingFreeTimeInMilis) {
        stateProvider.ifPresent(new TimeUpdateAction(this, remainingFreeTimeInMilis));
    }
}
