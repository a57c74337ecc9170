/*
 * A stateless dispatcher whose int type picks one action, used in whichever of its four interface
 * roles a caller needs. Through call, and accept, which forwards to it, it invokes a listener
 * method or, for a parent session, ends an active recording or video broadcast and tells the
 * parent. Through matches it serves as a session condition that tests listening mode for type 0
 * and video broadcasting for all other types. onError drops errors. The type must suit the role
 * the object is used in.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.audio.SimpleAudioManagerCallback;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.ServiceManagerListener;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;

public final class BabyStationCallbackDispatcher implements BabyStation.SessionCondition, SafeListener.SafeListenerCallback, AbstractStation.EachStationCallback, SimpleAudioManagerCallback {
    /**
     * Fixed for the object's lifetime. Several values share an action: 6, 8, 11 and 12 all call
     * onCameraStateChanged, and 2 and 17 both call onStationUpdated.
     */
    public final int type;

    public BabyStationCallbackDispatcher(int type) {
        this.type = type;
    }

    @Override
    public final void call(Object obj) {
        // Each case casts obj to a different listener type, and a mismatched object throws
        // ClassCastException. Any type not listed here, such as 0, 1, 5 or 16, falls to the
        // default branch, which dims the screen.
        switch (this.type) {
            case 2:
                ((BabyStationListener) obj).onStationUpdated();
                break;
            case 3: {
                BabyToParentSession babyToParentSession = (BabyToParentSession) obj;
                // The flag is cleared after the interruption message is sent, so a second type-3
                // dispatch to the same session sends nothing.
                if (babyToParentSession.recordingActive) {
                    babyToParentSession.sendMessage(MonitorsMessages.VideoRecordingDidFinishMessage.interruption());
                    babyToParentSession.recordingActive = false;
                }
                break;
            }
            case 4: {
                BabyToParentSession babyToParentSession = (BabyToParentSession) obj;
                // Same guard as type 3, but the parent is told the recording failed rather than
                // was interrupted.
                if (babyToParentSession.recordingActive) {
                    babyToParentSession.sendMessage(MonitorsMessages.VideoRecordingDidFinishMessage.failure());
                    babyToParentSession.recordingActive = false;
                }
                break;
            }
            case 6:
                ((BabyStationCameraManagerListener) obj).onCameraStateChanged();
                break;
            case 7:
                ((BabyStationCameraManagerListener) obj).onCameraStarted();
                break;
            case 8:
                ((BabyStationCameraManagerListener) obj).onCameraStateChanged();
                break;
            case 9:
                ((BabyStationCameraManagerListener) obj).onCameraFailed();
                break;
            case 10:
                ((BabyStationCameraManagerListener) obj).onCameraSwitched();
                break;
            case 11:
                ((BabyStationCameraManagerListener) obj).onCameraStateChanged();
                break;
            case 12:
                ((BabyStationCameraManagerListener) obj).onCameraStateChanged();
                break;
            case 13:
                ((BabyStationCameraManagerListener) obj).onCameraReady();
                break;
            // Types 14, 18 and 23 all call onServicesStopped. Type 22 is the only one that calls
            // onServicesStarted.
            case 14:
                ((ServiceManagerListener) obj).onServicesStopped();
                break;
            case 15: {
                BabyToParentSession babyToParentSession = (BabyToParentSession) obj;
                // Only a broadcasting session is changed. The flag is cleared before the stop
                // message is sent, so a repeat dispatch to that session sends nothing.
                if (babyToParentSession.webRtcChannel.videoBroadcasting) {
                    babyToParentSession.webRtcChannel.videoBroadcasting = false;
                    babyToParentSession.sendMessage(new CommonMessages.StopVideoBroadcastingMessage());
                }
                break;
            }
            case 17:
                ((BabyStationListener) obj).onStationUpdated();
                break;
            case 18:
                ((ServiceManagerListener) obj).onServicesStopped();
                break;
            case 19:
                ((BabyStationListener) obj).onIndependentRunChanged();
                break;
            case 20:
                ((BabyStationListener) obj).onIndependentRunStopped();
                break;
            case 21:
                ((BabyStationListener) obj).onIndependentRunStarted();
                break;
            case 22:
                ((ServiceManagerListener) obj).onServicesStarted();
                break;
            case 23:
                ((ServiceManagerListener) obj).onServicesStopped();
                break;
            // Type 24 does the same as the default branch. Types 25 and 28 are the two that undim.
            case 24:
                ((CameraAndDisplay.CameraPlatformInbound) obj).dimScreen();
                break;
            case 25:
                ((CameraAndDisplay.CameraPlatformInbound) obj).undimScreen();
                break;
            case 26:
                ((CameraAndDisplay.CameraInterruptionListener) obj).onCameraInterrupted();
                break;
            case 27:
                ((CameraAndDisplay.CameraInterruptionListener) obj).onCameraResumed();
                break;
            case 28:
                ((CameraAndDisplay.CameraPlatformInbound) obj).undimScreen();
                break;
            default:
                ((CameraAndDisplay.CameraPlatformInbound) obj).dimScreen();
                break;
        }
    }

    /** Sessions handed in by forEachSession take the same branches as call. */
    @Override
    public final void accept(Object session) {
        call(session);
    }

    @Override
    public final boolean matches(BabyToParentSession babyToParentSession) {
        // Example: a type-15 dispatcher used as a condition matches the broadcasting sessions, the
        // same sessions its call would stop. Type 0 instead selects sessions in listening mode.
        switch (this.type) {
            case 0:
                return babyToParentSession.listeningMode;
            case 1:
                return babyToParentSession.webRtcChannel.videoBroadcasting;
            default:
                return babyToParentSession.webRtcChannel.videoBroadcasting;
        }
    }

    /**
     * Errors passed here are dropped without logging.
     */
    @Override
    public final void onError(Exception e) {
    }
}
