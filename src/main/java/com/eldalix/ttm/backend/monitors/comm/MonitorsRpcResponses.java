package com.eldalix.ttm.backend.monitors.comm;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationState;

import javax.annotation.Nullable;

import pb.PbComm;

/**
 * The monitoring responses (start/stop monitoring, lullabies, commands, activity log, snapshots),
 * moved here from the old RpcResponses; the shared ones are in CommonRpcResponses.
 */
public class MonitorsRpcResponses extends CommonRpcResponses {

    @Nullable
    @Override
    public AbstractRpcResponse createResponse(PbComm.RPCResponse rpcResponse) {
        AbstractRpcResponse response = super.createResponse(rpcResponse);
        if (response != null) {
            return response;
        }
        switch (rpcResponse.getRpcResponseCase()) {
            case START_MONITORING_RPC_RESPONSE:
                StartMonitoringRpcResponse startMonitoringRpcResponse = new StartMonitoringRpcResponse(rpcResponse.getStartMonitoringRPCResponse());
                return startMonitoringRpcResponse;
            case STOP_MONITORING_RPC_RESPONSE:
                StopMonitoringRpcResponse stopMonitoringRpcResponse = new StopMonitoringRpcResponse(rpcResponse.getStopMonitoringRPCResponse());
                return stopMonitoringRpcResponse;
            case TAKE_VIDEO_SNAPSHOT_RPC_RESPONSE:
                TakeVideoSnapshotRpcResponse takeVideoSnapshotRpcResponse = new TakeVideoSnapshotRpcResponse(rpcResponse.getTakeVideoSnapshotRPCResponse());
                return takeVideoSnapshotRpcResponse;
            case DELETEACTIVITYLOGEVENTRPCRESPONSE:
                DeleteActivityLogEventRpcResponse deleteActivityLogEventRpcResponse = new DeleteActivityLogEventRpcResponse(rpcResponse.getDeleteActivityLogEventRPCResponse());
                return deleteActivityLogEventRpcResponse;
            case ACTIVITYLOGRPCRESPONSE:
                ActivityLogRpcResponse activitityLogRpcResponse = new ActivityLogRpcResponse(rpcResponse.getActivityLogRpcResponse());
                return activitityLogRpcResponse;
            case PLAYCOMMANDRPCRESPONSE:
                PlayCommandRpcResponse playCommandRpcResponse = new PlayCommandRpcResponse(rpcResponse.getPlayCommandRpcResponse());
                return playCommandRpcResponse;
            case PLAYLULLABYRPCRESPONSE:
                PlayLullabyRpcResponse playLullabyRpcResponse = new PlayLullabyRpcResponse(rpcResponse.getPlayLullabyRpcResponse());
                return playLullabyRpcResponse;
            case SYNCFROMBSRPCRESPONSE:
                SyncFromBSRpcResponse syncFromBSRpcResponse = new SyncFromBSRpcResponse(rpcResponse.getSyncFromBSRpcResponse());
                return syncFromBSRpcResponse;
            default:
                return null;
        }
    }

    public static class StartMonitoringRpcResponse extends AbstractRpcResponse<PbComm.StartMonitoringRPCResponse> {

        /**
         * Latency is kept only on this object and is not part of pb, so it is never sent. It reads
         * 0 until setLatency is called.
         */
        private long latency = 0;

        public StartMonitoringRpcResponse(PbComm.StartMonitoringRPCResponse pb) {
            super(pb);
        }

        public long getLatency() {
            return latency;
        }

        /**
         * Puts the start-monitoring message into the outer response builder.
         */
        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setStartMonitoringRPCResponse(pb);
        }

        public void setLatency(long latency) {
            this.latency = latency;
        }

        public long getLastNoise() {
            return pb.getLastActivityMillis();
        }

        public long getMonitoringTime() {
            return pb.getMonitoringDuration();
        }

        public String getMonitoringId() {
            return pb.getMonitoringId();
        }

        public PbComm.DataSenderStationConfiguration getSenderConfiguration(){
            return pb.getSenderStationConfiguration();
        }

        public PbComm.DataRemoteSettings getRemoteSettings(){
            return pb.getRemoteSettings();
        }

        public PbComm.BatteryStatus getBatteryStatus() {
            return pb.getBatteryStatus();
        }

        public PbComm.RemoteError getRemoteError(){
            return pb.getRemoteError();
        }

        public long getRemainingFreeTime() {
            return pb.getRemainingFreeTime();
        }

        public PbComm.BabyStationState getBabyStationState() {
            return pb.getBabyStationState();
        }

        /**
         * Returning false marks this response as not allowed over WebRTC.
         */
        @Override
        public boolean allowedOnWebRTC() {
            return false;
        }
    }

    public static class StopMonitoringRpcResponse extends AbstractRpcResponse<PbComm.StopMonitoringRPCResponse> {

        /**
         * Sends a message with every field at its protobuf default, so allowsNewConnection and
         * askToStopLullabyPlayer both read false.
         */
        public StopMonitoringRpcResponse() {
            this(PbComm.StopMonitoringRPCResponse.newBuilder().build());
        }

        public StopMonitoringRpcResponse(PbComm.StopMonitoringRPCResponse pb) {
            super(pb);
        }

        /**
         * This constructor and the others that assign pb directly run the implicit superclass
         * constructor first, so nothing in that constructor can see this message.
         */
        public StopMonitoringRpcResponse(boolean allowsNewConnection, boolean askToStopLullabyPlayer) {
            pb = PbComm.StopMonitoringRPCResponse
                    .newBuilder()
                    .setAllowsNewConnection(allowsNewConnection)
                    .setAskToStopLullabyPlayer(askToStopLullabyPlayer)
                    .build();
        }

        public boolean allowsNewConnection() {
            return pb.getAllowsNewConnection();
        }

        public boolean askToStopLullabyPlayer(){
            return pb.getAskToStopLullabyPlayer();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setStopMonitoringRPCResponse(pb);
        }

    }

    public static class PlayLullabyRpcResponse extends AbstractRpcResponse<PbComm.PlayLullabyRpcResponse> {

        public PlayLullabyRpcResponse(PbComm.PlayLullabyRpcResponse pb) {
            super(pb);
        }

        /**
         * The result is the only field set in this message.
         */
        public PlayLullabyRpcResponse(PbComm.PlayLullabyRpcResponse.Result result) {
            super(buildLullabyResponse(result));
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setPlayLullabyRpcResponse(pb);
        }

        private static PbComm.PlayLullabyRpcResponse buildLullabyResponse(PbComm.PlayLullabyRpcResponse.Result result) {
            PbComm.PlayLullabyRpcResponse.Builder builder = PbComm.PlayLullabyRpcResponse.newBuilder();
            return builder.setResult(result).build();
        }
    }

    public static class TakeVideoSnapshotRpcResponse extends AbstractRpcResponse<PbComm.TakeVideoSnapshotRPCResponse> {


        public TakeVideoSnapshotRpcResponse(PbComm.TakeVideoSnapshotRPCResponse pb) {
            super(pb);
        }

        /**
         * preview is required here; protobuf builders reject a null message. failure() sends no
         * preview.
         */
        public static TakeVideoSnapshotRpcResponse success(PbComm.ActivityLogVideoSnapshotPreview preview) {

            PbComm.TakeVideoSnapshotRPCResponse pb = PbComm.TakeVideoSnapshotRPCResponse.newBuilder()
                    .setResult(PbComm.Result.SUCCESS)
                    .setSnapshot(preview).build();

            return new TakeVideoSnapshotRpcResponse(pb);
        }

        public static TakeVideoSnapshotRpcResponse failure() {
            PbComm.TakeVideoSnapshotRPCResponse pb = PbComm.TakeVideoSnapshotRPCResponse.newBuilder()
                    .setResult(PbComm.Result.FAILURE)
                    .build();

            return new TakeVideoSnapshotRpcResponse(pb);
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setTakeVideoSnapshotRPCResponse(pb);
        }
    }

    public static class SyncFromBSRpcResponse extends AbstractRpcResponse<PbComm.SyncFromBSRPCResponse> {


        public SyncFromBSRpcResponse(PbComm.SyncFromBSRPCResponse pb) {
            super(pb);
        }

        public SyncFromBSRpcResponse(BabyStationState babyStationState) {
            super(buildSyncFromBSResponse(babyStationState));
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setSyncFromBSRpcResponse(pb);
        }

        /**
         * Each call builds a new BabyStationState from the stored protobuf, so changes to the
         * returned object do not reach this response.
         */
        public BabyStationState getBabyStationState() {
            return new BabyStationState(pb.getBabyStationState());
        }

        /**
         * babyStationState must not be null; its build() result becomes the message's state field.
         */
        private static PbComm.SyncFromBSRPCResponse buildSyncFromBSResponse(BabyStationState babyStationState) {
            PbComm.SyncFromBSRPCResponse.Builder builder = PbComm.SyncFromBSRPCResponse.newBuilder();
            BabyStationState state = babyStationState;
            return builder.setBabyStationState(state.build()).build();
        }
    }

    public static class PlayCommandRpcResponse extends AbstractRpcResponse<PbComm.PlayCommandRpcResponse> {


        public PlayCommandRpcResponse(PbComm.PlayCommandRpcResponse pb) {
            super(pb);
        }

        /**
         * state must not be null because its protobuf form is read here.
         */
        public PlayCommandRpcResponse(MonitorsMessages.CommandPlayerState state) {
            pb = PbComm.PlayCommandRpcResponse.newBuilder()
                    .setPlayerState(state.getPb())
                    .build();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setPlayCommandRpcResponse(pb);
        }


        public MonitorsMessages.CommandPlayerState getPlayerState() {
            return new MonitorsMessages.CommandPlayerState(pb.getPlayerState());
        }
    }

    public static class ActivityLogRpcResponse extends AbstractRpcResponse<PbComm.ActivityLogRpcResponse> {

        public ActivityLogRpcResponse(PbComm.ActivityLogRpcResponse pb) {
            super(pb);
        }

        public ActivityLogRpcResponse(PbComm.ActivityLogSession session, PbComm.ActivityLogEvent inProgressEvent, int nextUpdate) {
            super(
                    buildActivityLogResponse(session, inProgressEvent, nextUpdate)
            );
        }

        /**
         * session and inProgressEvent must not be null, because protobuf message setters reject
         * null. nextUpdate is stored as the next update number.
         */
        private static PbComm.ActivityLogRpcResponse buildActivityLogResponse(PbComm.ActivityLogSession session, PbComm.ActivityLogEvent inProgressEvent, int nextUpdate) {
            PbComm.ActivityLogRpcResponse.Builder builder = PbComm.ActivityLogRpcResponse.newBuilder();

            // Set values using the builder methods
            builder.setSession(session);
            builder.setInProgressEvent(inProgressEvent);
            builder.setNextUpdateNumber(nextUpdate);

            return builder.build();
        }


        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setActivityLogRpcResponse(pb);
        }

        public PbComm.ActivityLogSession getSession() {
            return pb.getSession();
        }

        public int getNextUpdateNumber() {
            return pb.getNextUpdateNumber();
        }

        public PbComm.ActivityLogEvent getInProgressEvent() {
            return pb.getInProgressEvent();
        }
    }

    public static class DeleteActivityLogEventRpcResponse extends AbstractRpcResponse<PbComm.DeleteActivityLogEventRPCResponse> {

        public DeleteActivityLogEventRpcResponse(PbComm.DeleteActivityLogEventRPCResponse pb) {
            super(pb);
        }

        /**
         * The no-arg constructor sends an empty message with no fields set.
         */
        public DeleteActivityLogEventRpcResponse() {
            super(PbComm.DeleteActivityLogEventRPCResponse.newBuilder().build());
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setDeleteActivityLogEventRPCResponse(pb);
        }
    }
}
