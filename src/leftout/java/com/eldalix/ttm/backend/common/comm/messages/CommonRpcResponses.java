package com.eldalix.ttm.backend.common.comm.messages;

import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationState;

import java.net.MalformedURLException;
import java.net.URL;

import pb.PbComm;

/**
 * Each response wraps one protobuf message. The message can come from a received reply through the
 * pb constructor, or be built locally through the other constructors and factories.
 * buildRPCResponse places that message into its own slot of pbRPCResponseBuilder, so each subclass
 * must call the setter that matches its message type.
 */
public class RpcResponses {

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
            pbRPCResponseBuilder.setStartMonitoringResponse(pb);
        }

        public void setLatency(long latency) {
            this.latency = latency;
        }

        public long getLastNoise() {
            return pb.getLastNoise();
        }

        public long getMonitoringTime() {
            return pb.getMonitoringTime();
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
            pbRPCResponseBuilder.setStopMonitoringRpcResponse(pb);
        }

    }

    public static class StartVideoBroadcastingRpcResponse extends AbstractRpcResponse<PbComm.StartVideoBroadcastingRPCResponse> {


        public StartVideoBroadcastingRpcResponse(PbComm.StartVideoBroadcastingRPCResponse pb) {
            super(pb);
        }

        /**
         * cameraAndFlashlightState must not be null because its protobuf form is read here.
         */
        public StartVideoBroadcastingRpcResponse(PbComm.StartVideoBroadcastingRPCResponse.Result result, Messages.CameraAndFlashlightState cameraAndFlashlightState) {
            PbComm.StartVideoBroadcastingRPCResponse.Builder startVideoBroadcastingRpcAcceptedBuilder = PbComm.StartVideoBroadcastingRPCResponse.newBuilder()
                    .setResult(result)
                    .setCameraAndFlashlightState(cameraAndFlashlightState.getPb());
            pb = startVideoBroadcastingRpcAcceptedBuilder.build();
        }

        public PbComm.StartVideoBroadcastingRPCResponse.Result getResult() {
            return pb.getResult();
        }

        /**
         * Each call wraps the stored protobuf in a new CameraAndFlashlightState object, so
         * repeated calls do not return the same instance.
         */
        public Messages.CameraAndFlashlightState getCameraAndFlashlightState() {
            return new Messages.CameraAndFlashlightState(pb.getCameraAndFlashlightState());
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setStartVideoBroadcastingResponse(pb);
        }

    }

    public static class StartVideoReceivingRpcResponse
            extends AbstractRpcResponse<PbComm.StartVideoReceivingRPCResponse> {

        public StartVideoReceivingRpcResponse(PbComm.StartVideoReceivingRPCResponse pb) {
            super(pb);
        }

        /**
         * A null previewAspectRatio leaves the field unset, and getPreviewAspectRatio then returns
         * the protobuf default of 0. The null check also keeps a null Float from being unboxed
         * into the setter.
         */
        public StartVideoReceivingRpcResponse(PbComm.StartVideoReceivingRPCResponse.Result result, Float previewAspectRatio) {
            PbComm.StartVideoReceivingRPCResponse.Builder builder = PbComm.StartVideoReceivingRPCResponse.newBuilder();
            builder.setResult(result);
            if (previewAspectRatio != null) {
                builder.setPreviewAspectRatio(previewAspectRatio);
            }
            pb = builder.build();
        }

        public PbComm.StartVideoReceivingRPCResponse.Result getResult() {
            return pb.getResult();
        }

        public float getPreviewAspectRatio() {
            return pb.getPreviewAspectRatio();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setStartVideoReceivingRpcResponse(pb);
        }

    }

    public static class ChangeCameraRpcResponse extends AbstractRpcResponse<PbComm.ChangeCameraRpcResponse> {

        public ChangeCameraRpcResponse(PbComm.ChangeCameraRpcResponse pb) {
            super(pb);
        }

        /**
         * cameraAndFlashlightState must not be null because its protobuf form is read here.
         */
        public ChangeCameraRpcResponse(Messages.CameraAndFlashlightState cameraAndFlashlightState, PbComm.Result result) {
            pb =  PbComm.ChangeCameraRpcResponse.newBuilder()
                    .setCameraAndFlashlightState(cameraAndFlashlightState.getPb())
                    .setResult(result)
                    .build();
        }

        public Messages.CameraAndFlashlightState getCameraAndFlashlightState() {
            return new Messages.CameraAndFlashlightState(pb.getCameraAndFlashlightState());
        }

        public PbComm.Result getResult() {
            return pb.getResult();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setChangeCameraRpcResponse(pb);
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

    /**
     * The no-arg constructor sends an empty PingResponse.
     */
    public static class PingRpcResponse extends AbstractRpcResponse<PbComm.PingResponse> {

        public PingRpcResponse(PbComm.PingResponse pb) {
            super(pb);
        }

        public PingRpcResponse() {
            this(PbComm.PingResponse.newBuilder().build());
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setPingResponse(pb);
        }

        /**
         * Returning false means this response is not allowed when the connection with the second
         * device is not established.
         */
        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class NumberAdderRpcResponse extends AbstractRpcResponse<PbComm.NumberAdderRPCResponse> {

        public NumberAdderRpcResponse(PbComm.NumberAdderRPCResponse pb) {
            super(pb);
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setNumberAdderRpcResponse(pb);
        }

         /**
          * The getters read from pb, so they reflect the message as built or as received.
          */
         public String getComment() {
            return this.pb.getComment();
        }

        public int getResult() {
            return this.pb.getResult();
        }

        private String comment;
        private int result;

        /**
         * comment must not be null, because protobuf string setters reject null.
         */
        public NumberAdderRpcResponse(int result, String comment) {
            super(buildNumberAdderResponse(result, comment));
        }

        private static PbComm.NumberAdderRPCResponse buildNumberAdderResponse(int result, String comment) {
            PbComm.NumberAdderRPCResponse.Builder builder = PbComm.NumberAdderRPCResponse.newBuilder();
            return builder.setResult(result).setComment(comment).build();
        }

    }

    /**
     * The no-arg constructor sends an empty message with no fields set.
     */
    public static class EmptyRpcResponse extends AbstractRpcResponse<PbComm.EmptyRPCResponse> {


        public EmptyRpcResponse(PbComm.EmptyRPCResponse pb) {
            super(pb);
        }

        public EmptyRpcResponse() {
            super(PbComm.EmptyRPCResponse.newBuilder().build());
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setEmptyRpcResponse(pb);
        }
    }

    public static class StopVideoRecordingRpcResponse extends AbstractRpcResponse<PbComm.StopVideoRecordingRPCResponse> {


        public StopVideoRecordingRpcResponse(PbComm.StopVideoRecordingRPCResponse pb) {
            super(pb);
        }

        /**
         * preview is required here; protobuf builders reject a null message. The other factories
         * leave the preview unset.
         */
        public static StopVideoRecordingRpcResponse success(PbComm.ActivityLogVideoPreview preview) {
            PbComm.StopVideoRecordingRPCResponse pb = PbComm.StopVideoRecordingRPCResponse.newBuilder()
                    .setResult(PbComm.StopVideoRecordingRPCResponse.Result.SUCCESS)
                    .setVideoPreview(preview)
                    .build();

            return new StopVideoRecordingRpcResponse(pb);
        }

        public static StopVideoRecordingRpcResponse alreadyStopped() {
            PbComm.StopVideoRecordingRPCResponse pb = PbComm.StopVideoRecordingRPCResponse.newBuilder()
                    .setResult(PbComm.StopVideoRecordingRPCResponse.Result.ALREADY_STOPPED)
                    .build();

            return new StopVideoRecordingRpcResponse(pb);
        }

        public static StopVideoRecordingRpcResponse failure() {
            PbComm.StopVideoRecordingRPCResponse pb = PbComm.StopVideoRecordingRPCResponse.newBuilder()
                    .setResult(PbComm.StopVideoRecordingRPCResponse.Result.FAILURE)
                    .build();

            return new StopVideoRecordingRpcResponse(pb);
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setStopVideoRecordingRpcResponse(pb);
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
                    .setPreview(preview).build();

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
            pbRPCResponseBuilder.setTakeVideoSnapshotRpcResponse(pb);
        }
    }

    public static class StartVideoRecordingRpcResponse extends AbstractRpcResponse<PbComm.StartVideoRecordingRPCResponse> {


        public StartVideoRecordingRpcResponse(PbComm.StartVideoRecordingRPCResponse pb) {
            super(pb);
        }

        /**
         * The value passed is sent as the recording start timestamp. Only success carries a
         * timestamp; failure and alreadyRunning leave it at the protobuf default.
         */
        public static StartVideoRecordingRpcResponse success(long recordingRequestedAtTimestamp) {

            PbComm.StartVideoRecordingRPCResponse pb = PbComm.StartVideoRecordingRPCResponse.newBuilder()
                    .setResult(PbComm.StartVideoRecordingRPCResponse.Result.SUCCESS)
                    .setRecordingStartedAtTimestamp(recordingRequestedAtTimestamp).build();

            return new StartVideoRecordingRpcResponse(pb);
        }

        public static StartVideoRecordingRpcResponse failure() {
            PbComm.StartVideoRecordingRPCResponse pb = PbComm.StartVideoRecordingRPCResponse.newBuilder()
                    .setResult(PbComm.StartVideoRecordingRPCResponse.Result.FAILURE)
                    .build();

            return new StartVideoRecordingRpcResponse(pb);
        }

        public static StartVideoRecordingRpcResponse alreadyRunning() {
            PbComm.StartVideoRecordingRPCResponse pb = PbComm.StartVideoRecordingRPCResponse.newBuilder()
                    .setResult(PbComm.StartVideoRecordingRPCResponse.Result.ALREADY_RUNNING)
                    .build();

            return new StartVideoRecordingRpcResponse(pb);
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setStartVideoRecordingRpcResponse(pb);
        }

        public PbComm.StartVideoRecordingRPCResponse.Result getResult() {
            return pb.getResult();
        }
    }

    public static class GetSignedUrlRpcResponse extends AbstractRpcResponse<PbComm.GetSignedUrlRpcResponse> {


        public GetSignedUrlRpcResponse(PbComm.GetSignedUrlRpcResponse pb) {
            super(pb);
        }

        /**
         * signedUrl must not be null, since its text form is taken before the message is built.
         */
        public GetSignedUrlRpcResponse(URL signedUrl) {
            this.pb = PbComm.GetSignedUrlRpcResponse.newBuilder()
                    .setSignedUrl(signedUrl.toString()).build();
        }

        /**
         * Returns null rather than throwing when the stored text does not parse as a URL, so
         * callers must check for null before use.
         */
        public URL getSignedUrl() {
            if (pb.getSignedUrl() == null) {
                return null;
            }

            try {
                return new URL(pb.getSignedUrl());
            } catch (MalformedURLException e) {
                return null;
            }
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setGetSignedUrlRpcResponse(pb);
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
            pbRPCResponseBuilder.setSyncFromBSRpcRespons(pb);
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
        public PlayCommandRpcResponse(Messages.CommandPlayerState state) {
            pb = PbComm.PlayCommandRpcResponse.newBuilder()
                    .setPlayerState(state.getPb())
                    .build();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setPlayCommandRpcResponse(pb);
        }


        public Messages.CommandPlayerState getPlayerState() {
            return new Messages.CommandPlayerState(pb.getPlayerState());
        }
    }

    public static class ActivitityLogRpcResponse extends AbstractRpcResponse<PbComm.ActivityLogRpcResponse> {

        public ActivitityLogRpcResponse(PbComm.ActivityLogRpcResponse pb) {
            super(pb);
        }

        public ActivitityLogRpcResponse(PbComm.ActivityLogSession session, PbComm.ActivityLogEvent inProgressEvent, int nextUpdate) {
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
            pbRPCResponseBuilder.setActivitiyLogRpcResponse(pb);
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
            pbRPCResponseBuilder.setDeleteActivityLogEventResponse(pb);
        }
    }
}
