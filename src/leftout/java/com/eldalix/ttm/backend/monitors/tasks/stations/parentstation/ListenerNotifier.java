package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.ServiceManagerListener;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;

/**
 * One callback class for many listener types; the self code picks the cast and method, so a code
 * paired with the wrong listener type fails with ClassCastException.
 */
public final class ListenerNotifier implements
        AbstractStation.EachStationCallback, SafeListener.SafeListenerCallback, ParentStationErrorTestCallback, MulticastListener.MulticastListenerCallback {
    public final int self;

    public ListenerNotifier(int self) {
        this.self = self;
    }

    @Override
    public boolean matchesError(final ParentStationError error) {
        switch (self) {
            case 13:
                return error == ParentStationError.HIS_NETWORK_ERROR || error == ParentStationError.MY_NETWORK_ERROR;
            default:
                return error == ParentStationError.HIS_AUDIO_INTERRUPTION_DEFAULT
                        || error == ParentStationError.HIS_AUDIO_INTERRUPTION_BUILT_IN_MIC_MUTED;
        }
    }

    @Override
    public void accept(final Object o) {
        switch (self) {
            // Codes 7 and 10 both mean foreground, and 8 and 9 both mean background; focus
            // handling uses 8 when offline mode starts and 9 otherwise.
            case 7:
                ((ServiceManagerListener) o).onEnterForeground();
                return;
            case 21: {
                ConnectedParentStationListener l = (ConnectedParentStationListener) o;
                l.onOfflineModeFinished();
                return;
            }
            case 8:
                ((ServiceManagerListener) o).onEnterBackground();
                return;
            case 24:
                ((ParentToBabySessionBackgroundOnlineMode.Listener) o).onBackgroundOnlineModeFailed();
                return;
            case 20:
                ((ConnectedParentStationListener) o).onOfflineModeFailed();
                return;
            case 23:
                ((ConnectedParentStationListener) o).onConnectionChanged();
                return;
            case 22:
                ((ConnectedParentStationListener) o).onDisconnected();
                return;
            case 4:
                ((ParentToBabySessionBackgroundOnlineMode.Listener) o).onBackgroundOnlineModeStarted();
                return;
            case 25:
                ((ParentToBabySessionBackgroundOnlineMode.Listener) o).onBackgroundOnlineModeStopped();
                return;
            case 15:
                ((ParentStationOfflineModeManager.OfflineModeListener) o).onOfflineModeChanged();
                return;
            case 1:
                ((ParentStationOfflineModeManager.ReconnectAfterOfflineListener) o).onReconnectStarted();
                return;
            case 9:
                ((ServiceManagerListener) o).onEnterBackground();
                return;
            case 2:
                ((ParentStationOfflineModeManager.ReconnectAfterOfflineListener) o).onReconnectFinished();
                return;
            case 10:
                ((ServiceManagerListener) o).onEnterForeground();
                return;
            case 17: {
                ParentStationVideoRecordingListener l2 = (ParentStationVideoRecordingListener) o;
                l2.onRecordingStopped();
                return;
            }
            case 0:
                ((ParentToBabySession) o).statusObserver.refresh();
                return;
            case 16: {
                ParentStationVideoListener l3 = (ParentStationVideoListener) o;
                l3.onVideoChanged();
                return;
            }
            // Codes 17 and 19 both report recording stopped.
            case 19: {
                ParentStationVideoRecordingListener l4 = (ParentStationVideoRecordingListener) o;
                l4.onRecordingStopped();
                return;
            }
            case 18: {
                ParentStationVideoRecordingListener l5 = (ParentStationVideoRecordingListener) o;
                l5.onRecordingStarted();
                return;
            }
            case 3:
                ((ParentToBabySession) o).reconnect();
                return;
            case 11:
                ((ParentStationAudioDataOutput.StrongVoiceProcessedListener) o).onStrongVoiceProcessed();
                return;
            case 12:
                ParentStationErrorManager.ParentStationErrorManagerListener l6 = (ParentStationErrorManager.ParentStationErrorManagerListener) o;
                l6.onErrorsChanged();
                return;
            case 6:
                ((AudioParentRecieverListener) o).onAudioStateChanged();
                return;
            // Any unlisted code ends here and behaves like code 25.
            default:
                ((ParentToBabySessionBackgroundOnlineMode.Listener) o).onBackgroundOnlineModeStopped();
                return;
        }
    }
}
