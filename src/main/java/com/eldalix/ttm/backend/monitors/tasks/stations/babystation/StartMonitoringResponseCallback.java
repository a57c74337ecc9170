/*
 * Finishes a parent station's start-monitoring request once the baby station is ready. It fills
 * the prepared response builder with the monitoring id, elapsed monitoring time, quiet time and
 * current station state, then sends that response through the request. It then records the parent
 * station in persistent app state under its bare JID. The record holds the full JID, the parent's
 * serialized state, its version, build and platform, and the numeric codes of its supported
 * features. The response is sent before the persistent state is written, so a failure while saving
 * comes after the parent station has already been answered.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import pb.PbAppState;
import pb.PbComm;

public final class StartMonitoringResponseCallback implements SimpleCallback {

    public final BabyStation babyStation;

    public final PbComm.StartMonitoringRPCResponse.Builder responseBuilder;

    public final MonitorsRpcRequests.StartMonitoringRpcRequest request;

    public final Jid jid;

    public StartMonitoringResponseCallback(BabyStation babyStation, PbComm.StartMonitoringRPCResponse.Builder builder, MonitorsRpcRequests.StartMonitoringRpcRequest startMonitoringRpcRequest, Jid jid) {
        this.babyStation = babyStation;
        responseBuilder = builder;
        request = startMonitoringRpcRequest;
        this.jid = jid;
    }

    @Override
    public void onDone() {
        BabyStation station = babyStation;
        String monitoringId = station.monitoringId;
        PbComm.StartMonitoringRPCResponse.Builder builder = responseBuilder;
        // The same fields as the answer to a known parent station.
        builder.setMonitoringId(monitoringId);
        // Both durations are read from the station when onDone runs, not when the request arrived.
        long monitoringDuration = station.sessionElapsed();
        builder.setMonitoringDuration(monitoringDuration);
        long quietTime = station.silentDuration();
        builder.setBabyQuietTime(quietTime);
        PbComm.BabyStationState stationState = station.buildStateMessage().builder.build();
        builder.setBabyStationState(stationState);
        MonitorsRpcResponses.StartMonitoringRpcResponse responseToBS = new MonitorsRpcResponses.StartMonitoringRpcResponse(builder.build());
        MonitorsRpcRequests.StartMonitoringRpcRequest startRequest = request;
        // This answers the parent station; everything after it only updates local persistent
        // state.
        startRequest.response(responseToBS);

        // Remember the connected parent station in the persistent baby station state.
        PbAppState.BabyStationState.ConnectedBabyStationState.Builder connectedStationBuilder = PbAppState.BabyStationState.ConnectedBabyStationState.newBuilder();
        Jid connectedStationJid = jid;
        String jidStr = connectedStationJid.getFull();
        connectedStationBuilder.setJid(jidStr);
        // The parent's state is kept as raw protobuf bytes rather than split into separate fields.
        ByteString byteParentStationState = startRequest.getPb().getParentStationState().toByteString();
        connectedStationBuilder.setParentStationState(byteParentStationState);
        String version = startRequest.getPb().getVersionInfo().getVersion();
        connectedStationBuilder.setParentStationVersion(version);
        String build = startRequest.getPb().getVersionInfo().getBuild();
        connectedStationBuilder.setParentStationBuild(build);
        String platform = startRequest.getPb().getVersionInfo().getPlatform();
        connectedStationBuilder.setParentStationPlatform(platform);
        List<PbComm.SupportedFeaturesType> protoFeaturesList = startRequest.getPb().getSupportedFeaturesList();
        ArrayList minFeaturesList = new ArrayList<>();

        // Each feature is stored as its protobuf number, so a feature numbered 3 becomes Integer
        // 3. getNumber throws for an UNRECOGNIZED value; that feature is logged and left out, and
        // the rest are kept.
        for (PbComm.SupportedFeaturesType supportedFeaturesType : protoFeaturesList) {
            try {
                minFeaturesList.add(Integer.valueOf(supportedFeaturesType.getNumber()));
            } catch (Exception e) {
                String bsFeatures = "Unrecognized SupportedFeatures type - " + e;
                PersistentAppState.logger.warning(bsFeatures);
            }
        }
        connectedStationBuilder.addAllSupportedFeatures(minFeaturesList);
        String connectedStationBabyStateChanged = "Set BS persistent state: " + connectedStationBuilder.build();
        BabyStation.logger.info(connectedStationBabyStateChanged);
        PersistentAppState persistentAppState = PersistentAppState.getInstance();
        PbAppState.BabyStationState.ConnectedBabyStationState connectedStationState = connectedStationBuilder.build();
        PbAppState.BabyStationState.Builder babyStationBuilder = persistentAppState.state.getBabyStation().toBuilder();
        String bareJid = jid.getBare();
        // Entries are keyed by bare JID, so a later start from another resource of the same
        // account replaces this entry instead of adding a second one.
        babyStationBuilder.putConnectedBabyStations(bareJid, connectedStationState);
        String beforeStateChangeDebugMsg = "Before state: " + persistentAppState.state;
        Logger persistentLogger = PersistentAppState.logger;
        persistentLogger.info(beforeStateChangeDebugMsg);
        // Start from the current state only when the baby station screen is selected.
        PbAppState.State.Builder stateBuilder = (persistentAppState.state.getSelectedScreen()
                == PbAppState.State.Screen.BABY_STATION ? persistentAppState.state : PersistentAppState.defaultState).toBuilder();
        // The baby station part always comes from the current state with the new entry added, even
        // when the rest of the state starts from the defaults.
        stateBuilder.setBabyStation(babyStationBuilder.build());
        // The state is logged before and after saveState, so the change can be compared in the
        // logs.
        persistentAppState.saveState(stateBuilder.build());
        String afterState = "After state: " + persistentAppState.state;
        persistentLogger.info(afterState);
    }
}
