/*
 * Ties a baby station's camera to its screen dimming and to photo requests. A
 * BabyStationCameraManager holds the camera state, flashlight, zoom and exposure, and its
 * callbacks are forwarded to the CameraAndDisplayListener. Commands for the platform camera and
 * screen go out through the platformListeners sets. The camera state decides what
 * startVideoHardware, requestPhoto and reset do, and the interruption handlers switch it between
 * RUNNING and NOT_AVAILABLE. The dimming methods share the screenDimmed, dimAvailable and
 * interrupted flags and two IdleTimers, and release must be called when done because the
 * constructor registers with the AppFocus singleton.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.google.protobuf.GeneratedMessageLite;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcVideoQuality;
import com.eldalix.ttm.backend.common.tasks.stations.sender.Camera;
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode;
import com.eldalix.ttm.backend.common.tasks.stations.sender.StationCameraManager;
import com.eldalix.ttm.backend.common.utils.IdleTimer;
import com.eldalix.ttm.backend.common.video.PhotoAssetCallback;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;

import java.util.Optional;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public class CameraAndDisplay implements ManualRelease {

    public static final LogLevel logLevel = LogLevel.DEFAULT;
    public static final Logger logger = TMLog.getLogger(CameraAndDisplay.class, logLevel.level);

    /**
     * Receives the camera events relayed from the manager; release sets it to null.
     */
    public CameraAndDisplayListener listener;
    public final BabyStationCameraManager cameraManager;
    public CameraFocusListener focusListener;
    /**
     * Built in the constructor with two actions bound to this instance; dimScreen and
     * stopScreenDimming stop it, and release releases it.
     */
    public IdleTimer dimTimer;
    @Nonnull
    public OptionalValue<BabyStationStateProvider> stateProvider = (OptionalValue) OptionalValue.EMPTY;
    @Nonnull
    public OptionalValue<BabyStationCommunicationProvider> communicationProvider = (OptionalValue) OptionalValue.EMPTY;
    /**
     * Created with no first action and only a second one; it is stopped when a camera interruption
     * starts.
     */
    public IdleTimer interruptionTimer;
    public final MainThreadListener<CameraInterruptionListener> interruptionListeners = new MainThreadListener();
    public final WeakMainThreadListener<CameraPlatformInbound> platformListeners = new WeakMainThreadListener();
    public final DebugSettings debugSettings = DebugSettings.getInstance();
    /**
     * Holds at most one photo request deferred while the camera is starting; a later request
     * during the start replaces the earlier one.
     */
    public Optional<SimpleCallback> pendingCallback = Optional.empty();
    /**
     * Set by dimScreen and cleared by reset and stopScreenDimming; while it is set,
     * onCameraResumed does not restart the countdown and setDimAvailable(false) leaves the screen
     * dimmed.
     */
    public boolean screenDimmed = false;
    /**
     * Changed only through setDimAvailable; it starts as true.
     */
    public boolean dimAvailable = true;
    public boolean interrupted = false;

    public interface CameraAndDisplayListener {
        void onExposureChanged();

        void onFlashlightChanged();

        void onCameraChanged();

        void onCameraRestarted();

        void onLowLightModeChanged();

        void onStateChanged();
    }

    public interface CameraInterruptionListener {
        void onCameraInterrupted();

        void onCameraResumed();
    }

    public interface BabyStationStateProvider {
        boolean isActive();

        boolean isDimmingEnabled();

        boolean isAsleep();

        boolean isCharging();

        boolean isSoundActive();

        BatteryStatus getBatteryStatus();

        boolean isLowBattery();

        boolean isStationConnected();

        boolean isVideoRequested();

        boolean isMotionDetectionEnabled();

        boolean isStreamRequested();

        boolean isDeviceLying();

        boolean isVideoCaptureEnabled();
    }

    public interface CameraPlatformInbound {
        void pauseCamera();

        void releaseCamera();

        @ObjectiveCName("switchCamera:resultCallback:userData:")
        void switchCamera(@Nonnull String cameraId, @Nonnull SimpleCallback simpleCallback, @Nullable BoolCallback boolCallback);

        @ObjectiveCName("startCamera:callback:snapshotSavedCallback:")
        void startCamera(@Nonnull String cameraId, @Nonnull SimpleCallback simpleCallback, @Nullable BoolCallback boolCallback);

        @ObjectiveCName("takePhoto:")
        void takePhoto(@Nonnull PhotoAssetCallback photoAssetCallback);

        @ObjectiveCName("setZoom:")
        void setZoom(float zoom);

        void setLowLightMode(LowLightMode lowLightMode);

        void stopCamera(@Nullable SimpleCallback simpleCallback);

        void dimScreen();

        void undimScreen();

        @ObjectiveCName("changeCamera:callback:")
        void changeCamera(@Nonnull String cameraId, @Nonnull BabyStationGuiChangeCameraCallback babyStationGuiChangeCameraCallback);

        @ObjectiveCName("fetchCameraStatus:")
        void fetchCameraStatus(@Nullable SimpleCallback simpleCallback);

        @Nullable
        Object getNativeHandle();

        @Nonnull
        WebRtcVideoQuality getVideoQuality();

        @ObjectiveCName("fetchCameraInfo:")
        void fetchCameraInfo(@Nonnull FetchCameraInfoCallback fetchCameraInfoCallback);

        /**
         * A parent station switched the flashlight on (brightness 0 to 1) or off.
         */
        void turnOnFlashlight(float brightness);

        void turnOffFlashlight();
    }

    public interface FetchCameraInfoCallback {
        @ObjectiveCName("onCameraInfoFetched:")
        void onCameraInfoFetched(ArrayList arrayList);
    }

    /**
     * Wraps both providers in OptionalValue so later steps can run against them through ifPresent,
     * and so release can empty them again.
     */
    public CameraAndDisplay(@Nonnull BabyStationStateProvider babyStationStateProvider, @Nonnull BabyStationCommunicationProvider babyStationCommunicationProvider, @Nonnull CameraAndDisplayListener listener) {
        this.stateProvider = new OptionalValue(babyStationStateProvider);
        this.communicationProvider = new OptionalValue(babyStationCommunicationProvider);
        this.listener = listener;
        // Maps each manager callback to a listener call: started becomes onCameraRestarted,
        // switched becomes onCameraChanged, and stopped, failed and state changes all become
        // onStateChanged.
        this.cameraManager = new BabyStationCameraManager(new BabyStationCameraManagerListener() {
            @Override
            public final void onCameraStarted() {
                listener.onCameraRestarted();
            }

            @Override
            public final void onCameraReady() {
                // Runs the photo request that was deferred while the camera was starting
                CameraAndDisplay display = CameraAndDisplay.this;
                display.pendingCallback.ifPresent(new BabyStationEventConsumer(6));
                // Cleared after it runs so a deferred photo request is served only once.
                display.pendingCallback = Optional.empty();
            }

            @Override
            public final void onCameraStopped() {
                listener.onStateChanged();
            }

            @Override
            public final void onCameraSwitched() {
                listener.onCameraChanged();
            }

            @Override
            public final void onCameraFailed() {
                CameraAndDisplay.this.listener.onStateChanged();
            }

            @Override
            public final void onCameraStateChanged() {
                listener.onStateChanged();
            }
        });
        this.focusListener = new CameraFocusListener(this);
        // The focus listener is registered with the AppFocus singleton here, and release removes
        // it again.
        AppFocus.getInstance().addFocusStateListener(this.focusListener);
        this.dimTimer = new IdleTimer(new IdleTimerAction(this, 0), new IdleTimerAction(this, 1));
        this.interruptionTimer = new IdleTimer(null, new IdleTimerAction(this, 2));
    }

    /**
     * Resumes the manager first, then restarts the dim countdown only if the screen is not already
     * dimmed.
     */
    public final void onCameraResumed() {
        this.cameraManager.resume();
        if (!this.screenDimmed) {
            restartScreenDimmingIfNeeded();
        }
    }

    /**
     * The decision is delegated to an action run against the state provider; reset,
     * onCameraResumed and setDimAvailable(true) call this method.
     */
    public final void restartScreenDimmingIfNeeded() {
        if (logLevel.isEnabled()) {
            logger.fine("restartScreenDimmingIfNeeded");
        }
        // The dim countdown is armed only when dimming is available, the screen is not dimmed and
        // the provider allows it; otherwise the timer stops. While interrupted, nothing is armed.
        this.stateProvider.ifPresent(new CameraAndDisplayAction(this, 2));
    }

    public final void handleCameraInterruptionStarted() {
        if (logLevel.isEnabled()) {
            logger.fine("handleCameraInterruptionStarted");
        }
        // Marking the camera NOT_AVAILABLE makes startVideoHardware report failure and
        // requestPhoto answer with null until handleCameraInterruptionEnded sets it back; any
        // pending interruption countdown is stopped before the listeners hear of it.
        this.cameraManager.cameraState = CameraState.NOT_AVAILABLE;
        this.interruptionTimer.stop();
        this.interruptionListeners.dispatch(new BabyStationCallbackDispatcher(26));
    }

    /**
     * Platform listeners are notified only if the screen was dimmed, then both flags are cleared
     * and the countdown is re-evaluated; dimming is rechecked only while the camera is RUNNING.
     */
    public final void reset() {
        if (this.screenDimmed) {
            this.platformListeners.dispatch(new BabyStationCallbackDispatcher(28));
        }
        this.screenDimmed = false;
        this.interrupted = false;
        restartScreenDimmingIfNeeded();
        if (this.cameraManager.cameraState == CameraState.RUNNING) {
            updateScreenDimming();
        }
    }

    /**
     * Starts only a SLEEPING camera, with no result callback; RUNNING and NOT_AVAILABLE cameras
     * are left as they are.
     */
    public final void wakeUpCameraIfSleeping() {
        if (this.cameraManager.cameraState == CameraState.SLEEPING) {
            startVideoHardware(null);
        }
    }

    /**
     * Does nothing while screen dimming is turned off in MonitorsConfiguration.
     */
    public final void updateScreenDimming() {
        if (!MonitorsConfiguration.getInstance().screenDimmingDisabled) {
            // The interruption timer matters only while the camera is RUNNING: a station without
            // connected parents arms it for 30000 ms, a connected one cancels it.
            this.stateProvider.ifPresent(new CameraAndDisplayAction(this, 1));
        }
    }

    public final void startScreenDimmingIfNeeded(long delayInNanoseconds) {
        if (logLevel.isEnabled()) {
            logger.fine("startScreenDimmingIfNeeded");
        }
        this.stateProvider.ifPresent(new LullabyPlayerTimedNotifier(delayInNanoseconds, this));
    }

    /**
     * Returns false when there is no provider value. Charging counts only with an active, awake
     * station whose battery state is CHARGING; a low battery counts while awake, even when not
     * charging; active sound alone is enough.
     */
    public final boolean isDimmingAllowed() {
        if (this.stateProvider.value == null) {
            return false;
        }
        BabyStationStateProvider provider = this.stateProvider.get();
        boolean screenDimmed = (provider.isCharging() && !provider.isAsleep() && provider.getBatteryStatus().state == PbComm.BatteryStatus.BatteryState.CHARGING && provider.isActive()) || (provider.isLowBattery() && !provider.isAsleep()) || provider.isSoundActive();
        return screenDimmed;
    }

    /**
     * Ends dimming in three places at once: the flag, the countdown and the platform screen.
     */
    public final void stopScreenDimming() {
        if (logLevel.isEnabled()) {
            logger.fine("stopScreenDimming");
        }
        this.screenDimmed = false;
        this.dimTimer.stop();
        this.platformListeners.dispatch(new BabyStationCallbackDispatcher(25));
    }

    public final CommonMessages.CameraAndFlashlightState getCameraState() {
        return new CommonMessages.CameraAndFlashlightState(buildCameraAndFlashlightState());
    }

    /**
     * Takes a snapshot of the manager's flashlight, zoom, low-light and camera fields as a
     * protobuf message, which getCameraState wraps.
     */
    public final PbComm.CameraAndFlashlightState buildCameraAndFlashlightState() {
        PbComm.CameraAndFlashlightState.Builder builder = PbComm.CameraAndFlashlightState.newBuilder();
        BabyStationCameraManager cameraManager = this.cameraManager;
        builder.setFlashlightEnabled(cameraManager.flashlightOn);
        builder.setFlashlightAvailable(cameraManager.flashlightAvailable);
        builder.setZoom(cameraManager.zoom);
        builder.setZoomSupported(cameraManager.zoomSupported);
        // Low light is reported only when the manager's exposure is LOW and the nightModeDisabled
        // debug flag is off.
        boolean nightMode = !DebugSettings.getInstance().getBoolean("nightModeDisabled") && cameraManager.exposureState == ImageExposureState.LOW;
        builder.setLowLightDetected(nightMode);
        // Every low-light mode other than the first constant maps to LL_AUTO; only the first maps
        // to LL_OFF.
        PbComm.LowLightMode lowLightMode = cameraManager.lowLightMode.ordinal() != 0 ? PbComm.LowLightMode.LL_AUTO : PbComm.LowLightMode.LL_OFF;
        builder.setLowLightMode(lowLightMode);
        // Protobuf builder setters reject null, so the camera id is set only when one is selected.
        if (cameraManager.selectedId != null) {
            builder.setCameraId(cameraManager.selectedId);
        }
        return builder.build();
    }

    /**
     * Branches on CameraState ordinals (0 RUNNING, 1 SLEEPING, 2 NOT_AVAILABLE), so reordering
     * that enum changes this method; with a null callback, no result is reported directly.
     */
    public final void startVideoHardware(@Nullable BabyStationStartVideoHardwareCallback babyStationStartVideoHardwareCallback) {
        BabyStationCameraManager cameraManager = this.cameraManager;
        switch (cameraManager.cameraState.ordinal()) {
            // A running camera reports success at once with the current state, and then dimming is
            // re-evaluated.
            case 0:
                if (babyStationStartVideoHardwareCallback != null) {
                    babyStationStartVideoHardwareCallback.onVideoHardwareResult(getCameraState(), true);
                }
                updateScreenDimming();
                return;
            case 1:
                // The wrapped callback receives the start result; it gets false without any
                // dispatch when no camera is selected or the selected id is not found.
                CameraAndDisplayBoolCallback startCallback = new CameraAndDisplayBoolCallback(this, babyStationStartVideoHardwareCallback, 2);
                WeakMainThreadListener<CameraPlatformInbound> weakMainThreadListener = cameraManager.platformListeners;
                String cameraId = cameraManager.selectedId;
                Camera camera;
                if (cameraId != null) {
                    try {
                        camera = cameraManager.getCamera(cameraId);
                    } catch (StationCameraManager.CameraIdNotFoundException e) {
                        camera = null;
                    }
                } else {
                    camera = null;
                }
                if (camera == null) {
                    startCallback.onResult(false);
                } else {
                    // The start is handed to the camera manager's own platform listeners, not to
                    // this class's set.
                    weakMainThreadListener.dispatch(new StationActionCallback(cameraManager, 7, startCallback));
                }
                return;
            // An unavailable camera reports false without touching the hardware.
            case 2:
                if (babyStationStartVideoHardwareCallback != null) {
                    babyStationStartVideoHardwareCallback.onVideoHardwareResult(getCameraState(), false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Enabling re-arms the countdown; disabling stops dimming only when the screen is not dimmed
     * yet, so a dimmed screen stays dimmed.
     */
    @ObjectiveCName("setDimAvailable:")
    public final void setDimAvailable(boolean dimAvailable) {
        if (logLevel.isEnabled()) {
            logger.fine("Set dim available: " + dimAvailable);
        }
        this.dimAvailable = dimAvailable;
        if (dimAvailable) {
            restartScreenDimmingIfNeeded();
        } else {
            if (logLevel.isEnabled()) {
                logger.fine("stopScreenDimmingIfNotDimmed");
            }
            if (!this.screenDimmed) {
                stopScreenDimming();
            }
        }
    }

    public final void handleCameraInterruptionEnded() {
        if (logLevel.isEnabled()) {
            logger.fine("handleCameraInterruptionEnded");
        }
        // Sets the camera back to RUNNING, and dimming is re-evaluated before the interruption
        // listeners are told.
        this.cameraManager.cameraState = CameraState.RUNNING;
        updateScreenDimming();
        this.interruptionListeners.dispatch(new BabyStationCallbackDispatcher(27));
    }

    @Nullable
    public final Object getPlatformHandle() {
        // Null when no platform listener is registered; otherwise it is that listener's native
        // handle.
        return platformListeners.hasListener() ? ((CameraPlatformInbound) platformListeners.getListener()).getNativeHandle() : null;
    }

    /**
     * Photos are served only while the camera is RUNNING. During a start, the request is deferred
     * until onCameraReady; otherwise it goes to the platform. In any other state the callback gets
     * null at once.
     */
    public final void requestPhoto(@Nonnull PhotoAssetCallback photoAssetCallback) {
        if (this.cameraManager.cameraState == CameraState.RUNNING) {
            if (this.cameraManager.cameraStarting) {
                this.pendingCallback = Optional.of(new BabyStationCallback(this, 5, photoAssetCallback));
                return;
            } else {
                this.platformListeners.dispatch(new PhotoAssetNotifier(photoAssetCallback, 0));
                return;
            }
        }
        photoAssetCallback.onPhotoAsset(null);
    }

    /**
     * Dims at once instead of waiting for the countdown, which is stopped; unlike
     * stopScreenDimming, it also clears interrupted.
     */
    public final void dimScreen() {
        if (logLevel.isEnabled()) {
            logger.fine("dimScreen");
        }
        this.dimTimer.stop();
        this.screenDimmed = true;
        this.interrupted = false;
        this.platformListeners.dispatch(new BabyStationCallbackDispatcher(29));
    }

    public final void refreshScreenDimming() {
        // A connected station cancels the interruption timer and wakes a sleeping camera instead
        // of re-evaluating dimming.
        this.stateProvider.ifPresent(new CameraAndDisplayAction(this, 3));
    }

    /**
     * Re-evaluates camera and screen against the station's state (same as refreshScreenDimming).
     */
    public final void refreshState() {
        refreshScreenDimming();
    }

    /**
     * Starts the camera hardware after the given delay (ms) of idle screen before dimming.
     */
    public final void startCamera(long dimDelay) {
        startVideoHardware(null);
        // Only a positive delay starts the dimming countdown; zero or a negative value leaves
        // dimming untouched after the camera is started.
        if (dimDelay > 0) {
            startScreenDimmingIfNeeded(dimDelay);
        }
    }

    public final void stopPreview() {
        // Passes a null callback, so no completion is reported.
        platformListeners.notifyListeners(platform -> platform.stopCamera(null));
    }

    /**
     * The camera keeps running only while a station is connected; otherwise it may sleep.
     */
    public final void updateCameraUsage() {
        updateScreenDimming();
    }

    /**
     * Takes a photo; a null callback drops it (the camera is only woken up).
     */
    public final void capturePhoto(@Nullable PhotoAssetCallback callback) {
        // A null callback is replaced by a no-op, so requestPhoto still runs but its result is
        // dropped.
        requestPhoto(callback != null ? callback : asset -> { });
    }

    /**
     * Undoes the constructor: timers and listener sets are released, the AppFocus registration is
     * removed before the focus listener reference is dropped, and both providers go back to EMPTY;
     * the camera manager is released last.
     */
    @Override
    public final void release() {
        this.dimTimer.release();
        this.interruptionTimer.release();
        this.platformListeners.release();
        AppFocus.getInstance().removeFocusStateListener(this.focusListener);
        this.focusListener = null;
        this.listener = null;
        this.pendingCallback = Optional.empty();
        this.interruptionListeners.release();
        this.stateProvider = (OptionalValue) OptionalValue.EMPTY;
        this.communicationProvider = (OptionalValue) OptionalValue.EMPTY;
        this.cameraManager.release();
    }
}
