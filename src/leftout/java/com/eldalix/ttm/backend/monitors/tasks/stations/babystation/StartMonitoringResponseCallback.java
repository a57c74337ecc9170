package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import pb.PbAppState;
import pb.PbComm;

/**
 * Answers the start monitoring request with this station's id, times and state. It then records
 * the requesting parent station in the persisted baby station state.
 */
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
        String babyStationId = station.babyStationId;
        PbComm.StartMonitoringRPCResponse.Builder builder = responseBuilder;
        builder.setBabyStationId(babyStationId);
        long lastActivityTime = station.getLastActivityMillis();
        builder.setLastActivityMillis(lastActivityTime);
        long sessionStartTime = station.getSessionStartMillis();
        builder.setSessionStartMillis(sessionStartTime);
        PbComm.BabyStationState stationState = station.buildStateMessage().build();
        builder.setBabyStationState(stationState);
        MonitorsRpcResponses.StartMonitoringRpcResponse responseToBS = new MonitorsRpcResponses.StartMonitoringRpcResponse(builder.build());
        MonitorsRpcRequests.StartMonitoringRpcRequest startRequest = request;
        // The response goes out before persistence, so an exception while saving state cannot hold
        // it back.
        startRequest.response(responseToBS);

        // Remember the connected parent station in the persistent baby station state.
        GeneratedMessageLite.Builder connectedStationBuilder = PbAppState.BabyStationState.ConnectedBabyStationState.newBuilder();
        Jid connectedStationJid = jid;
        String jidStr = connectedStationJid.getFull();
        connectedStationBuilder.i();
        // The entry stores the full jid, while the map below is keyed by the bare jid.
        PbAppState.BabyStationState.ConnectedBabyStationState.setJidOf(jidStr, (PbAppState.BabyStationState.ConnectedBabyStationState) connectedStationBuilder.C);
        ByteString byteParentStationState = startRequest.proto.getParentStationState().toByteString();
        connectedStationBuilder.i();
        PbAppState.BabyStationState.ConnectedBabyStationState.setParentStationStateOf((PbAppState.BabyStationState.ConnectedBabyStationState) connectedStationBuilder.C, byteParentStationState);
        String version = startRequest.proto.getVersionInfo().getVersion();
        connectedStationBuilder.i();
        PbAppState.BabyStationState.ConnectedBabyStationState.setParentStationVersionOf(version, (PbAppState.BabyStationState.ConnectedBabyStationState) connectedStationBuilder.C);
        String build = startRequest.proto.getVersionInfo().getBuild();
        connectedStationBuilder.i();
        PbAppState.BabyStationState.ConnectedBabyStationState.setParentStationBuildOf(build, (PbAppState.BabyStationState.ConnectedBabyStationState) connectedStationBuilder.C);
        String platform = startRequest.proto.getVersionInfo().getPlatform();
        connectedStationBuilder.i();
        PbAppState.BabyStationState.ConnectedBabyStationState.setParentStationPlatformOf(platform, (PbAppState.BabyStationState.ConnectedBabyStationState) connectedStationBuilder.C);
        List<PbComm.SupportedFeaturesType> protoFeaturesList = ((PbComm.StartMonitoringRPCRequest) startRequest.proto).getSupportedFeaturesList();
        LogLevel persistentLogLevel = PersistentAppState.logLevel;
        // Features are stored by their numeric value. A type whose number cannot be read is logged
        // and skipped rather than aborting the save.
        ArrayList minFeaturesList = new ArrayList<>();

        for (PbComm.SupportedFeaturesType supportedFeaturesType : protoFeaturesList) {
            try {
                minFeaturesList.add(Integer.valueOf(supportedFeaturesType.getNumber()));
            } catch (Exception e) {
                String bsFeatures = "Unrecognized SupportedFeatures type - " + e;
                PersistentAppState.logger.warning(bsFeatures);
            }
        }
        connectedStationBuilder.i();
        PbAppState.BabyStationState.ConnectedBabyStationState.addAllSupportedFeaturesOf((PbAppState.BabyStationState.ConnectedBabyStationState) connectedStationBuilder.C, minFeaturesList);
        String connectedStationBabyStateChanged = "Set BS persistent state: " + connectedStationBuilder.e();
        BabyStation.logger.info(connectedStationBabyStateChanged);
        PersistentAppState persistentAppState = PersistentAppState.getInstance();
        PbAppState.BabyStationState.ConnectedBabyStationState connectedStationState = (PbAppState.BabyStationState.ConnectedBabyStationState) connectedStationBuilder.e();
        // The baby station part is always copied from the current state. Earlier connected
        // stations are therefore kept, even when the top-level base is the default state.
        GeneratedMessageLite.Builder babyStationBuilder = (PbAppState.BabyStationState.Builder) persistentAppState.state.getBabyStation().toBuilder();
        String bareJid = jid.getBare();
        babyStationBuilder.i();
        // Keying by bare jid means a later start from another resource of the same account
        // replaces this entry.
        PbAppState.BabyStationState.getMutableConnectedBabyStationsOf((PbAppState.BabyStationState) babyStationBuilder.C).put(bareJid, connectedStationState);
        String beforeStateChangeDebugMsg = "Before state: " + persistentAppState.state;
        Logger persistentLogger = PersistentAppState.logger;
        persistentLogger.info(beforeStateChangeDebugMsg);
        // Start from the current state only when the baby station screen is selected.
        GeneratedMessageLite.Builder stateBuilder = (PbAppState.State.Builder) (persistentAppState.state.getSelectedScreen()
                == PbAppState.State.Screen.BABY_STATION ? persistentAppState.state : PersistentAppState.defaultState).toBuilder();
        stateBuilder.i();
        PbAppState.State.setBabyStationOf((PbAppState.State) stateBuilder.C, (PbAppState.BabyStationState) babyStationBuilder.e());
        // When another screen was selected, only the baby station part survives on top of the
        // default state.
        persistentAppState.setState((PbAppState.State) stateBuilder.e());
        String afterState = "After state: " + persistentAppState.state;
        persistentLogger.info(afterState);
    }
}
