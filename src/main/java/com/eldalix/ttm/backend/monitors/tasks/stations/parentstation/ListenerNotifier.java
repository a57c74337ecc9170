/*
 * Dispatches one listener call chosen by a numeric code, so each code is posted to listener
 * collections of the matching type. Codes 20 to 23 reach ConnectedParentStationListener, while 4,
 * 24 and 25 (and every unlisted code) reach the background-online-mode listener. Codes 7 and 10
 * stop services, 8 and 9 start them, and codes 0 and 3 act directly on a session. matchesError
 * serves as an error filter, and call simply forwards to accept.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.ServiceManagerListener;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;

/**
 * One callback class for many listener types; the kind code picks the cast and method, so a code
 * paired with the wrong listener type fails with ClassCastException.
 */
public final class ListenerNotifier implements
        AbstractStation.EachStationCallback, SafeListener.SafeListenerCallback, ParentStationErrorTestCallback, MulticastListener.MulticastListenerCallback {
    /**
     * The same code is read by both matchesError and accept, and each method has its own meaning
     * for it.
     */
    public final int kind;

    public ListenerNotifier(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean matchesError(final ParentStationError error) {
        switch (kind) {
            case 13:
                return error == ParentStationError.HIS_NETWORK_ERROR || error == ParentStationError.MY_NETWORK_ERROR;
            default:
                return error == ParentStationError.HIS_AUDIO_INTERRUPTION_DEFAULT
                        || error == ParentStationError.HIS_AUDIO_INTERRUPTION_BUILT_IN_MIC_MUTED;
        }
    }

    @Override
    public void call(final Object o) {
        accept(o);
    }

    @Override
    public void accept(final Object o) {
        switch (kind) {
            case 7:
                ((ServiceManagerListener) o).onServicesStopped();
                return;
            case 21:
                ((ConnectedParentStationListener) o).onOfflineModeFinished();
                return;
            case 8:
                ((ServiceManagerListener) o).onServicesStarted();
                return;
            case 24:
                ((ParentToBabySessionBackgroundOnlineMode.Listener) o).onEnterForeground();
                return;
            case 20:
                ((ConnectedParentStationListener) o).onOfflineModeFailed();
                return;
            case 23:
                ((ConnectedParentStationListener) o).onConnectionEstablished();
                return;
            case 22:
                ((ConnectedParentStationListener) o).onConnectionLost();
                return;
            case 4:
                ((ParentToBabySessionBackgroundOnlineMode.Listener) o).onEnterBackground();
                return;
            case 25:
                ((ParentToBabySessionBackgroundOnlineMode.Listener) o).onRelease();
                return;
            case 15:
                ((ParentStationOfflineModeManager.OfflineModeListener) o).onOfflineModeStarting();
                return;
            case 1:
                ((ParentStationOfflineModeManager.ReconnectAfterOfflineListener) o).onReconnecting();
                return;
            case 9:
                ((ServiceManagerListener) o).onServicesStarted();
                return;
            case 2:
                ((ParentStationOfflineModeManager.ReconnectAfterOfflineListener) o).onReconnected();
                return;
            case 10:
                ((ServiceManagerListener) o).onServicesStopped();
                return;
            case 17:
                ((ParentStationVideoRecordingListener) o).onRecordingFailed();
                return;
            case 0:
                ((ParentToBabySession) o).stateProxy.updateMonitorState();
                return;
            case 16:
                ((ParentStationVideoListener) o).onVideoStopped();
                return;
            // Codes 17 and 19 both report a recording that ended without a preview.
            case 19:
                ((ParentStationVideoRecordingListener) o).onRecordingFailed();
                return;
            case 18:
                ((ParentStationVideoRecordingListener) o).onRecordingStarted();
                return;
            case 3:
                ((ParentToBabySession) o).webRtcChannel.initiateConnection();
                return;
            case 11:
                ((ParentStationAudioDataOutput.StrongVoiceProcessedListener) o).onVoiceProcessed();
                return;
            case 12:
                ((ParentStationErrorManager.ParentStationErrorManagerListener) o).onErrorsCleared();
                return;
            case 6:
                ((AudioParentRecieverListener) o).onAudioInterrupted();
                return;
            // Unlisted codes such as 5, 13 or 14 call onRelease, the same as code 25.
            default:
                ((ParentToBabySessionBackgroundOnlineMode.Listener) o).onRelease();
                return;
        }
    }
}
