/*
 * Wraps one listener notification or one RPC send as an object that multicasters, optional values
 * and state observers can run later. The kind picks the action and data holds its argument.
 * Callers build an instance with a kind and matching data, then either pass it to notifyListeners,
 * which runs call once per listener, or to code that runs accept with a CommunicationProvider. In
 * call, kind 7 and any kind without its own case become the restore-finished notification. In
 * accept, kind 26 and any unlisted kind become a start-video-recording send. onStateChanged
 * ignores kind and turns an audio level event into a voice state change.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.stateprocessor.InternalEventState;
import com.eldalix.ttm.backend.common.core.stateprocessor.UniversalStateObserverConfigurationInterface;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice;
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState;
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar;

import java.util.ArrayList;
import java.util.Collections;

import pb.PbAppState;
import pb.PbComm;

// kind selects which listener call or request this instance performs on its data.
public final class ParentStationCallbackDispatcher implements SafeListener.SafeListenerCallback, MulticastListener.MulticastListenerCallback, UniversalStateObserverConfigurationInterface.Observer, OptionalValue.Action {

    /**
     * Chooses the branch in call or accept. onStateChanged never reads it.
     */
    public final int kind;
    /**
     * Cast to the type that the chosen branch expects, so a kind paired with the wrong data fails
     * with ClassCastException only when the branch runs.
     */
    public final Object data;

    public ParentStationCallbackDispatcher(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    /**
     * Runs once for each listener passed as obj. The listener is cast to the type the branch
     * expects, so the kind must suit the multicaster it is sent through.
     */
    @Override
    public final void call(Object obj) {
        switch (kind) {
            case 0:
                ((AudioParentRecieverListener) obj).onAudioResumed();
                return;
            case 1:
                InMonitoringActivityLogFunctionality.Listener listener = (InMonitoringActivityLogFunctionality.Listener) obj;
                // Sends a reversed copy of the session's events, leaving the session's own list in
                // its original order. When there is no session model, the listener is not called
                // at all.
                final InMonitoringActivityLogFunctionality inMonitoringActivityLogFunctionality = (InMonitoringActivityLogFunctionality) data;
                ArrayList eventList = null;
                if (inMonitoringActivityLogFunctionality.sessionModel != null) {
                    eventList = new ArrayList<>(inMonitoringActivityLogFunctionality.sessionModel.eventModels);
                    Collections.reverse(eventList);
                    listener.onEventDeleted(eventList, inMonitoringActivityLogFunctionality.sessionModel.inProgressEvent);
                }
                return;
            case 2:
                ((ListeningModeFunctionality.ListeningModeListener) obj).onListeningModeChanged();
                return;
            case 3:
                ((ParentStationListener) obj).onConnectedStationsChanged(ImmutableList.copyOf((ArrayList) data));
                return;
            case 4:
                ParentStationOfflineModeManager.ReconnectAfterOfflineListener reconnectAfterOfflineListener = (ParentStationOfflineModeManager.ReconnectAfterOfflineListener) obj;
                // The callback handed to noNetwork overrides nothing and carries no state.
                reconnectAfterOfflineListener.noNetwork(new ParentStationOfflineModeManager.ReconnectAfterOfflineListener.ServerConnectFailedCallback() { });
                return;
            case 5:
                StationLullabyPlayerListener stationLullabyPlayerListener = (StationLullabyPlayerListener) obj;
                final ParentStationLullabyPlayerController controller = (ParentStationLullabyPlayerController) data;
                controller.getClass();
                String message = "Lullaby not available on Baby Station!";
                // The failure is reported with the controller and a fixed message. No
                // request is sent.
                stationLullabyPlayerListener.onPlaybackFailed(controller, new Exception(message));
                return;
            case 6:
                ConnectedParentStationListener connectedParentStationListener = (ConnectedParentStationListener) obj;
                // The stop reason is fixed when the dispatcher is built, so every listener hears
                // the same reason.
                ParentStationStopReason reason = (ParentStationStopReason) data;
                connectedParentStationListener.onStopped(reason);
                return;
            default:
                // Kind 7 and any unlisted kind: reports the restore outcome, passing the restored
                // stations, the failed stations and the display type held by the
                // RestoreParentStation.
                final RestoreParentStation restoreParentStation = (RestoreParentStation) data;
                ((RestoreParentStation.Listener) obj).onRestoreFinished(restoreParentStation.restoredStations, restoreParentStation.failedStations, restoreParentStation.displayType);
                return;
            case 8:
                // Posted by onStateChanged below each time the voice state flips, with the new
                // state as data.
                AudioParentRecieverListener audioParentRecieverListener = (AudioParentRecieverListener) obj;
                VoiceState state = (VoiceState) data;
                audioParentRecieverListener.onVoiceStateChanged(state);
                return;
            case 9:
                BabyStationsDiscovererListener babyStationsDiscovererListener = (BabyStationsDiscovererListener) obj;
                final BabyStationsDiscoverer babyStationsDiscoverer = (BabyStationsDiscoverer) data;
                babyStationsDiscoverer.getClass();
                // Each listener gets its own pair of new, empty lists, so no listener sees changes
                // another listener makes.
                babyStationsDiscovererListener.onStationsChanged(babyStationsDiscoverer, new ArrayList(), new ArrayList());
                return;
            case 11:
                ((InMonitoringActivityLogFunctionality.Listener) obj).onEventCreated((GeneralActivityLogEventModel) data);
                return;
            case 14:
                // Forwards one stored exception to every error callback.
                ErrorCallback errorCallback = (ErrorCallback) obj;
                Exception e = (Exception) data;
                errorCallback.onError(e);
                return;
            case 19:
                // Kinds 19 to 22 each forward one kind of proxy update (a motion detector problem,
                // a station device, an avatar or a monitor state) to the proxy's update listeners.
                ParentStationStateProxy.UpdateListener updateListener = (ParentStationStateProxy.UpdateListener) obj;
                ParentStationStateProxy.MotionDetectorProblem motionDetectorProblem = (ParentStationStateProxy.MotionDetectorProblem) data;
                updateListener.onMotionDetectorProblem(motionDetectorProblem);
                return;
            case 20:
                ((ParentStationStateProxy.UpdateListener) obj).onStationDeviceChanged((StationDevice) data);
                return;
            case 21:
                ((ParentStationStateProxy.UpdateListener) obj).onAvatarChanged((StationAvatar) data);
                return;
            case 22:
                ((ParentStationStateProxy.UpdateListener) obj).onMonitorStateChanged((MonitorState) data);
                return;
            case 23:
                ParentStationVideoRecordingListener parentStationVideoRecordingListener = (ParentStationVideoRecordingListener) obj;
                ActivityLogVideoPreview activityLogVideoPreview = (ActivityLogVideoPreview) data;
                parentStationVideoRecordingListener.onRecordingFinished(activityLogVideoPreview);
                return;
            case 27:
                final MonitorsRpcRequests.StopMonitoringFromBabyRpcRequest stopMonitoringFromBabyRpcRequest = (MonitorsRpcRequests.StopMonitoringFromBabyRpcRequest) data;
                // A request whose reason is STOP_REASON_SCHEDULER_STOP maps to
                // BABY_STATION_SCHEDULED_STOP, and every other reason code maps to
                // BABY_STATION_STOP.
                final ParentStationStopReason stopReason = ((PbComm.StopMonitoringFromBabyRPCRequest) stopMonitoringFromBabyRpcRequest.pbRequest).getReason() == PbComm.StopFromBSRpcReasonCode.STOP_REASON_SCHEDULER_STOP ? ParentStationStopReason.BABY_STATION_SCHEDULED_STOP : ParentStationStopReason.BABY_STATION_STOP;
                ((ConnectedParentStationListener) obj).onStopped(stopReason);
                return;
            case 28:
                ParentToBabySessionBackgroundOfflineMode.SaveStationStateListener saveStationStateListener = (ParentToBabySessionBackgroundOfflineMode.SaveStationStateListener) obj;
                // Every listener receives the same builder, so each one adds its part of the saved
                // state to one shared ConnectedParentStationState.
                PbAppState.ParentStationState.ConnectedParentStationState.Builder builder = (PbAppState.ParentStationState.ConnectedParentStationState.Builder) data;
                saveStationStateListener.populateState(builder);
                return;
        }
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 10:
                ((CommunicationProvider) obj).sendRpcRequest((MonitorsRpcRequests.StopActivityLogRpcRequest) data);
                return;
            case 12:
                ((CommunicationProvider) obj).sendRpcRequest((MonitorsRpcRequests.DeleteActivityLogEventRpcRequest) data);
                return;
            case 13:
                ((CommunicationProvider) obj).sendRpcRequest((AbstractRpcRequest) data);
                return;
            case 15:
                ((CommunicationProvider) obj).sendRpcRequest((MonitorsRpcRequests.SetLullabyPlayerTimerRpcRequest) data);
                return;
            case 16:
                ((CommunicationProvider) obj).sendRpcRequest((MonitorsRpcRequests.StopLullabyRpcRequest) data);
                return;
            case 17:
                ((CommunicationProvider) obj).sendRpcRequest((MonitorsRpcRequests.PlayLullabyRpcRequest) data);
                return;
            case 18:
                ((CommunicationProvider) obj).sendRpcRequest((MonitorsRpcRequests.SetLullabyVolumeRpcRequest) data);
                return;
            case 24:
                ((CommunicationProvider) obj).sendRpcRequest((MonitorsRpcRequests.TakeVideoSnapshotRpcRequest) data);
                return;
            case 25:
                ((CommunicationProvider) obj).sendRpcRequest((CommonRpcRequests.StopVideoRecordingRpcRequest) data);
                return;
            default:
                ((CommunicationProvider) obj).sendRpcRequest((CommonRpcRequests.StartVideoRecordingRpcRequest) data);
                return;
        }
    }

    @Override
    public final void onStateChanged(InternalEventState internalEventState) {
        AudioParentReceiver audioParentReceiver = (AudioParentReceiver) data;
        // HIGH means voice is heard and LOW means silence. Any other event state leaves voiceState
        // as it was.
        boolean beingSpoken = internalEventState == InternalEventState.HIGH;
        // Updates and notifies only on a change. A second HIGH while the state is already NOISY
        // sends nothing, so listeners hear each transition once.
        if (beingSpoken && audioParentReceiver.voiceState != VoiceState.NOISY) {
            audioParentReceiver.voiceState = VoiceState.NOISY;
            // The state is stored before listeners run, so a listener that reads voiceState
            // already sees the new value.
            audioParentReceiver.listeners.notifyListeners(new ParentStationCallbackDispatcher(8, VoiceState.NOISY));
            return;
        } else if (internalEventState == InternalEventState.LOW && audioParentReceiver.voiceState != VoiceState.SILENT) {
            audioParentReceiver.voiceState = VoiceState.SILENT;
            audioParentReceiver.listeners.notifyListeners(new ParentStationCallbackDispatcher(8, VoiceState.SILENT));
            return;
        }
    }
}
