/*
 * Collects the concrete RPC request types, each a thin subclass of AbstractRpcRequest that pairs
 * one generated PbComm request message with the response class expected back. A request is created
 * either from plain arguments, which are packed into a freshly built immutable message, or from a
 * message the caller already built, and in both cases the message ends up in the inherited pb
 * field. buildRpcRequest then copies pb into the inherited pbRPCRequestBuilder, and each class
 * uses the setter for its own field. A few classes also override getSpecialTimeout,
 * allowWhenNotConnectedStateWithSecondDevice or allowedOnXmpp to report values that differ from
 * the inherited ones. EMPTY_CALLBACK is a shared callback that discards every outcome.
 */
package com.eldalix.ttm.backend.comm.messages;

import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Holds no state of its own. Each nested static class is one request kind, and its two generic
 * arguments fix the outgoing message type and the response class, so changing either changes the
 * wire message or the reply type for that kind.
 */
public class RpcRequests {

    /**
     * Shared callback that ignores both the response and any RpcException, for requests sent where
     * nobody acts on the outcome. It holds no state, so one instance can serve any number of
     * requests.
     */
    @SuppressWarnings("unused")
    public static final IRpcRequestCallback EMPTY_CALLBACK = new IRpcRequestCallback() {

        // Errors passed here are dropped, so a failed request that uses this callback leaves no
        // trace through it.
        @Override
        public void onError(RpcException exception) {
        }

        @Override
        public void onResponse(AbstractRpcResponse response) {
        }
    };

    /**
     * Camera switch request. The camera id is the only field set from the constructors shown.
     */
    public static class ChangeCameraRpcRequest
            extends AbstractRpcRequest<PbComm.ChangeCameraRpcRequest, RpcResponses.ChangeCameraRpcResponse> {

        /**
         * Builds a message with no camera id, so getCameraId then returns the field's default
         * value rather than an id.
         */
        public ChangeCameraRpcRequest() {
            super(PbComm.ChangeCameraRpcRequest.newBuilder().build());
        }

        /**
         * Generated protobuf string setters throw NullPointerException on null, so a null cameraId
         * fails here, at construction, rather than when the request is sent.
         */
        public ChangeCameraRpcRequest(@Nonnull String cameraId) {
            super(PbComm.ChangeCameraRpcRequest.newBuilder()
                    .setCameraId(cameraId)
                    .build());
        }

        public ChangeCameraRpcRequest(@Nonnull PbComm.ChangeCameraRpcRequest pb) {
            super(pb);
        }

        /**
         * Each nested class calls a different setter on the same inherited builder, and the setter
         * chosen here is what separates this request kind from the others in the built envelope.
         */
        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setChangeCameraRpcRequest(pb);
        }

        @Nullable
        public String getCameraId() {
            return pb.getCameraId();
        }

    }

    /**
     * Monitoring mode change. It is answered with EmptyRpcResponse, which means the reply carries
     * no typed payload for the caller to read.
     */
    public static class ChangeMonitoringModeRpcRequest extends
            AbstractRpcRequest<PbComm.ChangeMonitoringModeRPCRequest, RpcResponses.EmptyRpcResponse> {

        /**
         * A null type fails in the generated enum setter with NullPointerException before the
         * request object exists.
         */
        public ChangeMonitoringModeRpcRequest(PbComm.MonitoringModeType type) {
            super(PbComm.ChangeMonitoringModeRPCRequest.newBuilder()
                    .setMonitoringModeType(type)
                    .build());
        }

        public ChangeMonitoringModeRpcRequest(@Nonnull PbComm.ChangeMonitoringModeRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setChangeMonitoringModeRPCRequest(pb);
        }

        @Nonnull
        public PbComm.MonitoringModeType getType() {
            return pb.getMonitoringModeType();
        }

    }

    /**
     * Deletes one activity log event chosen by its numeric id.
     */
    public static class DeleteActivityLogEventRpcRequest
            extends AbstractRpcRequest<PbComm.DeleteActivityLogEventRPCRequest, RpcResponses.DeleteActivityLogEventRpcResponse> {

        /**
         * No range check is made, so any long, including 0 or a negative id, is packed into the
         * message as given.
         */
        public DeleteActivityLogEventRpcRequest(long eventId) {
            super(PbComm.DeleteActivityLogEventRPCRequest.newBuilder()
                    .setEventId(eventId)
                    .build());
        }

        public DeleteActivityLogEventRpcRequest(@Nonnull PbComm.DeleteActivityLogEventRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setDeleteActivityLogEventRPCRequest(pb);
        }

    }

    /**
     * Requests a signed URL for a file name and reports its own timeout value.
     */
    public static class GetSignedUrlRpcRequest
            extends AbstractRpcRequest<PbComm.GetSignedUrlRpcRequest, RpcResponses.GetSignedUrlRpcResponse> {

        /**
         * Value returned by getSpecialTimeout for this kind: 10. The only other overrides in this
         * file return 9 (StartMonitoringRpcRequest) and 8 (StopVideoRecordingRpcRequest), all in
         * the same unit.
         */
        private static final long SIGNED_URL_SPECIAL_TIMEOUT = 10;

        public GetSignedUrlRpcRequest(String fileName) {
            super(PbComm.GetSignedUrlRpcRequest.newBuilder()
                    .setFileName(fileName)
                    .build());
        }

        public GetSignedUrlRpcRequest(PbComm.GetSignedUrlRpcRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setGetSignedUrlRpcRequest(pb);
        }

        public String getFileName() {
            return pb.getFileName();
        }

        @Override
        public long getSpecialTimeout() {
            return SIGNED_URL_SPECIAL_TIMEOUT;
        }

    }

    /**
     * Sends a number together with a version string and expects a NumberAdderRpcResponse.
     */
    public static class NumberAdderRpcRequest extends AbstractRpcRequest<PbComm.NumberAdderRPCRequest, RpcResponses.NumberAdderRpcResponse> {

        /**
         * Delegates through this(...) to the message constructor, so both construction paths reach
         * super(pb) by one route. A null version throws in the generated setter.
         */
        public NumberAdderRpcRequest(int number, String version) {
            this(PbComm.NumberAdderRPCRequest.newBuilder()
                    .setNumber(number)
                    .setVersion(version).build());
        }

        public NumberAdderRpcRequest(PbComm.NumberAdderRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setNumberAdderRPCRequest(pb);
        }

        public int getNumber() {
            return pb.getNumber();
        }

    }

    /**
     * Carries no fields. Only its envelope field in buildRpcRequest marks it as a ping, and it
     * expects a PingRpcResponse.
     */
    public static class PingRpcRequest extends AbstractRpcRequest<PbComm.PingRequest, RpcResponses.PingRpcResponse> {

        public PingRpcRequest() {
            this(PbComm.PingRequest.newBuilder().build());
        }

        public PingRpcRequest(PbComm.PingRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setPingRequest(pb);
        }

        /**
         * Reports false for this check, as do most of the monitoring and video requests below.
         * StopLullabyAfterMonitoringRpcRequest is the only class here that reports true.
         */
        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

    }

    /**
     * Asks the other side to play a command chosen by its string id.
     */
    public static class PlayCommandRpcRequest
            extends AbstractRpcRequest<PbComm.PlayCommandRpcRequest, RpcResponses.PlayCommandRpcResponse> {

        /**
         * Does not call super(pb). The implicit no-argument superclass constructor runs first, and
         * pb is assigned only afterwards, so on this path pb is still unset while the superclass
         * constructor runs.
         */
        public PlayCommandRpcRequest(@Nonnull String commandId) {
            pb = PbComm.PlayCommandRpcRequest.newBuilder()
                    .setCommandId(commandId)
                    .build();
        }

        public PlayCommandRpcRequest(@Nonnull PbComm.PlayCommandRpcRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setPlayCommandRPCRequest(pb);
        }

        @Nonnull
        public String getCommandId() {
            return pb.getCommandId();
        }

    }

    /**
     * Wraps a whole LullabyPlayerSettings message. The settings are embedded as given, and no
     * field inside them is checked here.
     */
    public static class PlayLullabyRpcRequest
            extends AbstractRpcRequest<PbComm.PlayLullabyRpcRequest, RpcResponses.PlayLullabyRpcResponse> {

        /**
         * Uses the same late assignment of pb as PlayCommandRpcRequest. A null settings message
         * throws NullPointerException from the generated setter.
         */
        public PlayLullabyRpcRequest(PbComm.LullabyPlayerSettings settings) {
            pb = PbComm.PlayLullabyRpcRequest.newBuilder()
                    .setLullabyPlayerSettings(settings)
                    .build();
        }

        public PlayLullabyRpcRequest(PbComm.PlayLullabyRpcRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setPlayLullabyRPCRequest(pb);
        }

    }

    /**
     * Shares ActivitityLogRpcResponse with StartActivityLogRpcRequest, so the two get the same
     * reply class. They differ only in the envelope field set in buildRpcRequest.
     */
    public static class RefreshActivityLogRpcRequest
            extends AbstractRpcRequest<PbComm.RefreshActivityLogRpcRequest, RpcResponses.ActivitityLogRpcResponse> {

        public RefreshActivityLogRpcRequest() {
            super(PbComm.RefreshActivityLogRpcRequest.newBuilder().build());
        }

        public RefreshActivityLogRpcRequest(@Nonnull PbComm.RefreshActivityLogRpcRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setRefreshActivityLogRpcRequest(pb);
        }

    }

    /**
     * Sets the lullaby player timer from a settings message, and the reply carries no payload.
     */
    public static class SetLullabyPlayerTimerRpcRequest
            extends AbstractRpcRequest<PbComm.SetLullabyPlayerTimerRpcRequest, RpcResponses.EmptyRpcResponse> {

        /**
         * Assigns pb after the implicit superclass constructor, like the other settings-based
         * lullaby requests, instead of passing the message to super.
         */
        public SetLullabyPlayerTimerRpcRequest(PbComm.LullabyPlayerTimerSettings settings) {
            pb = PbComm.SetLullabyPlayerTimerRpcRequest.newBuilder()
                    .setLullabyPlayerTimerSettings(settings)
                    .build();
        }

        public SetLullabyPlayerTimerRpcRequest(PbComm.SetLullabyPlayerTimerRpcRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setSetLullabyPlayerTimerRpcRequest(pb);
        }

    }

    /**
     * Sets the lullaby volume from a double.
     */
    public static class SetLullabyVolumeRpcRequest
            extends AbstractRpcRequest<PbComm.SetLullabyVolumeRpcRequest, RpcResponses.EmptyRpcResponse> {

        /**
         * The double is packed unchecked, so NaN, negative numbers or very large values reach the
         * message exactly as passed.
         */
        public SetLullabyVolumeRpcRequest(double volume) {
            super(PbComm.SetLullabyVolumeRpcRequest.newBuilder()
                    .setVolume(volume)
                    .build());
        }

        public SetLullabyVolumeRpcRequest(PbComm.SetLullabyVolumeRpcRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setSetLullabyVolumeRpcRequest(pb);
        }

        public double getVolume() {
            return pb.getVolume();
        }

    }

    /**
     * Starts the activity log and expects the same response class as RefreshActivityLogRpcRequest.
     */
    public static class StartActivityLogRpcRequest
            extends AbstractRpcRequest<PbComm.StartActivityLogRpcRequest, RpcResponses.ActivitityLogRpcResponse> {

        public StartActivityLogRpcRequest() {
            super(PbComm.StartActivityLogRpcRequest.newBuilder().build());
        }

        public StartActivityLogRpcRequest(@Nonnull PbComm.StartActivityLogRpcRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStartActivityLogRpcRequest(pb);
        }

    }

    /**
     * Starts listening. The message has no fields, and the reply carries no payload.
     */
    public static class StartListeningRpcRequest
            extends AbstractRpcRequest<PbComm.StartListeningRPCRequest, RpcResponses.EmptyRpcResponse> {

        public StartListeningRpcRequest() {
            super(PbComm.StartListeningRPCRequest.newBuilder().build());
        }

        public StartListeningRpcRequest(@Nonnull PbComm.StartListeningRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStartListeningRPCRequest(pb);
        }

    }

    /**
     * Starts monitoring. It is the only request here that sets an API version inside its own
     * message.
     */
    public static class StartMonitoringRpcRequest
            extends AbstractRpcRequest<PbComm.StartMonitoringRPCRequest, RpcResponses.StartMonitoringRpcResponse> {

        /**
         * Finishes a builder the caller has already filled, stamping API version 1 on it. Any
         * apiVersion the caller set is overwritten, and because protobuf builders are mutable, the
         * caller's builder still holds version 1 afterwards. The message constructor below takes
         * pb as given and adds no version.
         */
        public StartMonitoringRpcRequest(PbComm.StartMonitoringRPCRequest.Builder builder) {
            PbComm.ApiVersion apiVersion = PbComm.ApiVersion.newBuilder()
                    .setVersion(1)
                    .build();
            pb = builder.setApiVersion(apiVersion).build();
        }

        public StartMonitoringRpcRequest(@Nonnull PbComm.StartMonitoringRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStartMonitoringRPCRequest(pb);
        }

        /**
         * Reports 9 in place of the inherited timeout value.
         */
        @Override
        public long getSpecialTimeout() {
            return 9;
        }

    }

    /**
     * The only class here that overrides allowedOnXmpp, where it reports false. It also reports
     * false for the second-device check.
     */
    public static class StartVideoBroadcastingRpcRequest
            extends AbstractRpcRequest<PbComm.StartVideoBroadcastingRPCRequest, RpcResponses.StartVideoBroadcastingRpcResponse> {

        public StartVideoBroadcastingRpcRequest() {
            super(PbComm.StartVideoBroadcastingRPCRequest.newBuilder().build());
        }

        public StartVideoBroadcastingRpcRequest(@Nonnull PbComm.StartVideoBroadcastingRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStartVideoBroadcastingRPCRequest(pb);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        @Override
        public boolean allowedOnXmpp() {
            return false;
        }

    }

    /**
     * Starts video receiving. It reports false for the second-device check but keeps the inherited
     * allowedOnXmpp.
     */
    public static class StartVideoReceivingRpcRequest
            extends AbstractRpcRequest<PbComm.StartVideoReceivingRPCRequest, RpcResponses.StartVideoReceivingRpcResponse> {

        public StartVideoReceivingRpcRequest() {
            super(PbComm.StartVideoReceivingRPCRequest.newBuilder().build());
        }

        public StartVideoReceivingRpcRequest(@Nonnull PbComm.StartVideoReceivingRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStartVideoReceivingRPCRequest(pb);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

    }

    /**
     * Starts video recording with an empty message and overrides none of the optional methods.
     */
    public static class StartVideoRecordingRpcRequest
            extends AbstractRpcRequest<PbComm.StartVideoRecordingRPCRequest, RpcResponses.StartVideoRecordingRpcResponse> {

        public StartVideoRecordingRpcRequest() {
            super(PbComm.StartVideoRecordingRPCRequest.newBuilder().build());
        }

        public StartVideoRecordingRpcRequest(@Nonnull PbComm.StartVideoRecordingRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStartVideoRecordingRPCRequest(pb);
        }

    }

    /**
     * Stops the activity log. Unlike the start and refresh requests, its reply is EmptyRpcResponse
     * rather than ActivitityLogRpcResponse.
     */
    public static class StopActivityLogRpcRequest extends AbstractRpcRequest<PbComm.StopActivityLogRpcRequest, RpcResponses.EmptyRpcResponse> {

        public StopActivityLogRpcRequest() {
            super(PbComm.StopActivityLogRpcRequest.newBuilder().build());
        }

        public StopActivityLogRpcRequest(@Nonnull PbComm.StopActivityLogRpcRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStopActivityLogRpcRequest(pb);
        }

    }

    /**
     * Stops listening. It mirrors StartListeningRpcRequest, with an empty message and an empty
     * reply.
     */
    public static class StopListeningRpcRequest
            extends AbstractRpcRequest<PbComm.StopListeningRPCRequest, RpcResponses.EmptyRpcResponse> {

        public StopListeningRpcRequest() {
            super(PbComm.StopListeningRPCRequest.newBuilder().build());
        }

        public StopListeningRpcRequest(@Nonnull PbComm.StopListeningRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStopListeningRPCRequest(pb);
        }

    }

    /**
     * Stops the lullaby once monitoring ends and names the source device in the message.
     */
    public static class StopLullabyAfterMonitoringRpcRequest
            extends AbstractRpcRequest<PbComm.StopLullabyAfterMonitoringRpcRequest, RpcResponses.EmptyRpcResponse> {

        /**
         * A null deviceName throws NullPointerException in the generated setter. pb is assigned
         * after the implicit superclass constructor.
         */
        public StopLullabyAfterMonitoringRpcRequest(String deviceName) {
            pb = PbComm.StopLullabyAfterMonitoringRpcRequest.newBuilder().setSourceDeviceName(deviceName).build();
        }

        public StopLullabyAfterMonitoringRpcRequest(PbComm.StopLullabyAfterMonitoringRpcRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStopLullabyAfterMonitoringRpcRequest(pb);
        }

        /**
         * Reports true, unlike the false overrides on the other requests in this file.
         */
        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return true;
        }

    }

    /**
     * Has an empty message like the other no-argument requests, but it assigns pb after the
     * implicit superclass constructor instead of passing it to super.
     */
    public static class StopLullabyRpcRequest
            extends AbstractRpcRequest<PbComm.StopLullabyRpcRequest, RpcResponses.EmptyRpcResponse> {

        public StopLullabyRpcRequest() {
            pb = PbComm.StopLullabyRpcRequest.newBuilder().build();
        }

        public StopLullabyRpcRequest(PbComm.StopLullabyRpcRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStopLullabyRpcRequest(pb);
        }

    }

    /**
     * Can be built in three ways: as an empty message, from a ready message, or with a
     * StopFromBSRpcReasonCode. The no-argument form leaves the reason code at its default enum
     * value.
     */
    public static class StopMonitoringFromBabyRpcRequest
            extends AbstractRpcRequest<PbComm.StopMonitoringFromBabyRPCRequest, RpcResponses.EmptyRpcResponse> {

        public StopMonitoringFromBabyRpcRequest() {
            super(PbComm.StopMonitoringFromBabyRPCRequest.newBuilder().build());
        }

        public StopMonitoringFromBabyRpcRequest(PbComm.StopMonitoringFromBabyRPCRequest pb) {
            super(pb);
        }

        /**
         * A null code throws NullPointerException in the generated enum setter.
         */
        public StopMonitoringFromBabyRpcRequest(PbComm.StopFromBSRpcReasonCode code) {
            super(PbComm.StopMonitoringFromBabyRPCRequest.newBuilder()
                    .setStopReasonCode(code)
                    .build());
        }

        /**
         * The envelope setter here is setStopMonitoringFromBaby, without the RPCRequest suffix
         * used by most other classes, so a search for that suffix misses this field.
         */
        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStopMonitoringFromBaby(pb);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

    }

    /**
     * Stops monitoring and expects a StopMonitoringRpcResponse. It reports false for the
     * second-device check.
     */
    public static class StopMonitoringRpcRequest extends AbstractRpcRequest<PbComm.StopMonitoringRPCRequest,
            RpcResponses.StopMonitoringRpcResponse> {

        public StopMonitoringRpcRequest() {
            super(PbComm.StopMonitoringRPCRequest.newBuilder().build());
        }

        public StopMonitoringRpcRequest(PbComm.StopMonitoringRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStopMonitoringRPCRequest(pb);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

    }

    /**
     * Stops video broadcasting and reports false for the second-device check. Unlike the start
     * request, it does not override allowedOnXmpp.
     */
    public static class StopVideoBroadcastingRpcRequest
            extends AbstractRpcRequest<PbComm.StopVideoBroadcastingRPCRequest, RpcResponses.EmptyRpcResponse> {

        public StopVideoBroadcastingRpcRequest() {
            super(PbComm.StopVideoBroadcastingRPCRequest.newBuilder().build());
        }

        public StopVideoBroadcastingRpcRequest(PbComm.StopVideoBroadcastingRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStopVideoBroadcastingRPCRequest(pb);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

    }

    /**
     * Stops video receiving, with an empty reply and a false second-device check.
     */
    public static class StopVideoReceivingRpcRequest
            extends AbstractRpcRequest<PbComm.StopVideoReceivingRPCRequest, RpcResponses.EmptyRpcResponse> {

        public StopVideoReceivingRpcRequest() {
            super(PbComm.StopVideoReceivingRPCRequest.newBuilder().build());
        }

        public StopVideoReceivingRpcRequest(PbComm.StopVideoReceivingRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStopVideoReceivingRPCRequest(pb);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

    }

    /**
     * Stops video recording and is answered with a StopVideoRecordingRpcResponse.
     */
    public static class StopVideoRecordingRpcRequest
            extends AbstractRpcRequest<PbComm.StopVideoRecordingRPCRequest, RpcResponses.StopVideoRecordingRpcResponse> {

        public StopVideoRecordingRpcRequest() {
            super(PbComm.StopVideoRecordingRPCRequest.newBuilder().build());
        }

        public StopVideoRecordingRpcRequest(PbComm.StopVideoRecordingRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setStopVideoRecordingRPCRequest(pb);
        }

        /**
         * Reports 8, the smallest of the three timeout overrides in this file.
         */
        @Override
        public long getSpecialTimeout() {
            return 8;
        }

    }

    /**
     * Sends the parent station state and expects a SyncFromBSRpcResponse. The no-argument form
     * sends an empty message with parentState unset.
     */
    public static class SyncFromPSRpcRequest extends AbstractRpcRequest<PbComm.SyncFromPSRPCRequest,
            RpcResponses.SyncFromBSRpcResponse> {

        private PbComm.SyncFromPSRPCRequest.Builder buidler = PbComm.SyncFromPSRPCRequest.newBuilder();

        public SyncFromPSRpcRequest() {
            super(PbComm.SyncFromPSRPCRequest.newBuilder().build());
        }

        /**
         * A null parentState throws NullPointerException in the generated setter.
         */
        public SyncFromPSRpcRequest(PbComm.ParentStationState parentState) {
            super(PbComm.SyncFromPSRPCRequest.newBuilder().setParentState(parentState).build());
        }

        public SyncFromPSRpcRequest(PbComm.SyncFromPSRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setSyncFromPSRPCRequest(pb);
        }

    }

    /**
     * Asks for a video snapshot with an empty message and expects a TakeVideoSnapshotRpcResponse.
     */
    public static class TakeVideoSnapshotRpcRequest
            extends AbstractRpcRequest<PbComm.TakeVideoSnapshotRPCRequest, RpcResponses.TakeVideoSnapshotRpcResponse> {

        public TakeVideoSnapshotRpcRequest() {
            super(PbComm.TakeVideoSnapshotRPCRequest.newBuilder().build());
        }

        public TakeVideoSnapshotRpcRequest(PbComm.TakeVideoSnapshotRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            this.pbRPCRequestBuilder.setTakeVideoSnapshotRPCRequest(pb);
        }

    }

}
