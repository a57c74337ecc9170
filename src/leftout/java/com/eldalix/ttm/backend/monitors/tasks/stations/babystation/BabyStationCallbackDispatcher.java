package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.audio.SimpleAudioManagerCallback;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.ServiceManagerListener;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;

/**
 * One class serves several callback interfaces. The type fixed at construction selects the branch
 * that call and matches run, so each instance must be built with a type that fits the object it
 * will receive.
 */
public final class BabyStationCallbackDispatcher implements BabyStation.SessionCondition, SafeListener.SafeListenerCallback, AbstractStation.EachStationCallback, SimpleAudioManagerCallback {
    public final int type;

    public BabyStationCallbackDispatcher(int type) {
        this.type = type;
    }

    @Override
    public final void call(Object obj) {
        // Each case casts obj to a different listener type, and a mismatched object throws
        // ClassCastException. Any type not listed here, such as 0, 1, 5 or 16, falls to the
        // default branch and is reported as a camera failure.
        switch (this.type) {
            case 2:
                ((BabyStationListener) obj).onStationUpdated();
                break;
            case 3: {
                BabyToParentSession babyToParentSession = (BabyToParentSession) obj;
                // The interruption is reported only for sessions that were recording. The flag is
                // then cleared, so a repeated call sends nothing more.
                if (babyToParentSession.videoRecording) {
                    babyToParentSession.sendMessage(MonitorsMessages.VideoRecordingDidFinishMessage.interruption());
                    babyToParentSession.videoRecording = false;
                }
                break;
            }
            case 4: {
                BabyToParentSession babyToParentSession2 = (BabyToParentSession) obj;
                // Same as type 3, but reports a failure instead of an interruption.
                if (babyToParentSession2.videoRecording) {
                    babyToParentSession2.sendMessage(MonitorsMessages.VideoRecordingDidFinishMessage.failure());
                    babyToParentSession2.videoRecording = false;
                }
                break;
            }
            case 6:
                ((BabyStationCameraManagerListener) obj).onCameraStateChanged();
                break;
            case 7:
                ((BabyStationCameraManagerListener) obj).onCameraOpened();
                break;
            case 8:
                ((BabyStationCameraManagerListener) obj).onCameraStateChanged();
                break;
            case 9:
                ((BabyStationCameraManagerListener) obj).onCameraError();
                break;
            case 10:
                ((BabyStationCameraManagerListener) obj).onCameraSwitched();
                break;
            case 11:
                ((BabyStationCameraManagerListener) obj).onFlashlightChanged();
                break;
            case 12:
                ((BabyStationCameraManagerListener) obj).onFlashlightChanged();
                break;
            case 13:
                ((BabyStationCameraManagerListener) obj).onCameraClosed();
                break;
            case 14:
                ((ServiceManagerListener) obj).onServiceStarted();
                break;
            case 15: {
                BabyToParentSession babyToParentSession3 = (BabyToParentSession) obj;
                // Here the flag is cleared before the stop message is sent, so a session is asked
                // to stop at most once even if this runs again during the send.
                if (babyToParentSession3.videoBroadcasting) {
                    babyToParentSession3.videoBroadcasting = false;
                    babyToParentSession3.sendMessage(new CommonMessages.StopVideoBroadcastingMessage());
                }
                break;
            }
            case 17: {
                BabyStationListener babyStationListener = (BabyStationListener) obj;
                LogLevel logLevel = BabyStation.logLevel;
                babyStationListener.onSessionsChanged();
                break;
            }
            case 18:
                ((ServiceManagerListener) obj).onServiceStarted();
                break;
            case 19:
                ((BabyStationListener) obj).onVideoStateChanged();
                break;
            case 20:
                ((BabyStationListener) obj).onAudioStateChanged();
                break;
            case 21:
                ((BabyStationListener) obj).onStatusChanged();
                break;
            case 22:
                ((ServiceManagerListener) obj).onServiceStopped();
                break;
            case 23:
                ((ServiceManagerListener) obj).onServiceStarted();
                break;
            case 24:
                ((CameraAndDisplay.CameraPlatformInbound) obj).onCameraStarted();
                break;
            case 25:
                ((CameraAndDisplay.CameraPlatformInbound) obj).onCameraStopped();
                break;
            case 26:
                ((CameraAndDisplay.CameraInterruptionListener) obj).onInterruptionBegan();
                break;
            case 27:
                ((CameraAndDisplay.CameraInterruptionListener) obj).onInterruptionEnded();
                break;
            case 28:
                ((CameraAndDisplay.CameraPlatformInbound) obj).onCameraStopped();
                break;
            default:
                ((CameraAndDisplay.CameraPlatformInbound) obj).onCameraFailed();
                break;
        }
    }

    @Override
    public final boolean matches(BabyToParentSession babyToParentSession) {
        // Type 0 selects sessions whose remote side is active. Every other type selects sessions
        // that are currently broadcasting video.
        switch (this.type) {
            case 0:
                return babyToParentSession.remoteState.active;
            case 1:
                return babyToParentSession.videoBroadcasting;
            default:
                return babyToParentSession.videoBroadcasting;
        }
    }

    /**
     * Errors reported here are neither rethrown nor forwarded.
     */
    @Override
    public final void onError(Exception e) {
        LogLevel logLevel = BabyStation.logLevel;
    }
}
