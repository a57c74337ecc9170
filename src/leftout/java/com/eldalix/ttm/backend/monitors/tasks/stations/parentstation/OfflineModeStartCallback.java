/*
 * One callback class with two unrelated roles; the interface method that is invoked decides how
 * the four Object fields are cast. Through accept, it starts background offline mode for one
 * session: it saves that session's connected state, then sends a ChangeMonitoringMode RPC whose
 * reply reaches an OfflineModeFailureCallback. Through onDisconnected, it records a stop result
 * and tells a CallsWhenAllFulfilled that the session is done. Pairing the fields with the wrong
 * role fails with ClassCastException.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.common.utils.CallsWhenAllFulfilled;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.DisconnectFromBabyStationCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import pb.PbAppState;
import pb.PbComm;

public final class OfflineModeStartCallback implements AbstractStation.EachStationCallback, DisconnectFromBabyStationCallback {

    /**
     * The meaning of each field depends on the role. For accept they are ParentStation$1, the
     * failed-session list, the pending count and the future. For onDisconnected they are
     * MultiParentStation, StopMonitoringsResults, the session and the CallsWhenAllFulfilled.
     */
    public final Object owner;
    public final Object collected;
    public final Object context;
    public final Object completion;

    public OfflineModeStartCallback(Object owner, Object collected, Object context, Object completion) {
        this.owner = owner;
        this.collected = collected;
        this.context = context;
        this.completion = completion;
    }

    @Override
    public void accept(Object o) {
        ParentStation$1 changeListener = (ParentStation$1) owner;
        ArrayList failedSessions = (ArrayList) collected;
        AtomicReference sem = (AtomicReference) context;
        SettableFuture future = (SettableFuture) completion;

        ParentToBabySession session = (ParentToBabySession) o;
        if (ParentStation.LOG_LEVEL.isEnabled()) {
            ParentStation.LOGGER.fine("Start offline mode for station " + session);
        }
        ParentToBabySessionBackgroundOfflineMode forwarder = session.backgroundOfflineMode;
        // Carries the batch's shared list, count and future, so this session's RPC reply can
        // update the batch total.
        OfflineModeFailureCallback callback = new OfflineModeFailureCallback(future, changeListener, session, failedSessions, sem);

        PbAppState.ParentStationState.ConnectedParentStationState.Builder builder = PbAppState.ParentStationState.ConnectedParentStationState.newBuilder();
        // Listeners fill the empty builder (dispatcher code 28). The built state is then saved
        // under the event bus id before any mode change is requested.
        forwarder.listeners.notifyListeners(new ParentStationCallbackDispatcher(28, builder));
        PersistentAppState.getInstance().saveConnectedParentStationState(forwarder.provider.getEventBus().getId(), (PbAppState.ParentStationState.ConnectedParentStationState) builder.e());

        AbstractRpcRequest<PbComm.ChangeMonitoringModeRPCRequest, CommonRpcResponses.EmptyRpcResponse> request = new MonitorsRpcRequests.ChangeMonitoringModeRpcRequest(PbComm.MonitoringModeType.BACKGROUND_OFFLINE);
        // Set before the request is sent, so it is already true when anything triggered by the
        // request runs.
        forwarder.enabled = true;
        request.setCallback(new ParentToBabySessionBackgroundOfflineMode$1(callback));
        forwarder.provider.getEventBus().sendRpcRequest(request);
    }

    @Override
    public void onDisconnected(StopMonitoringResult result) {
        MultiParentStation multi = (MultiParentStation) owner;
        StopMonitoringsResults results = (StopMonitoringsResults) collected;
        ParentToBabySession session = (ParentToBabySession) context;
        CallsWhenAllFulfilled stageInstanceAll = (CallsWhenAllFulfilled) completion;
        // The result is stored before fulfill is called, so the results map already holds this
        // session when the last fulfillment completes the aggregate.
        results.bySession.put(session, result);
        // A selected session that disconnects is replaced on display by the station's first
        // session.
        if (session.isSelected()) {
            ParentToBabySession sessionForType = multi.getFirstSession();
            multi.updateSessionForDisplayType(sessionForType);
        }
        stageInstanceAll.fulfill(session);
    }
}
