/*
 * Maps incoming protobuf RPC envelopes to typed monitoring request wrappers and builds outgoing
 * envelopes from them. createRequest first lets the inherited common factory try the envelope, and
 * only when that yields null does it switch on which request field is set and wrap that field's
 * message in the matching nested class. Each nested class holds one protobuf message in the
 * inherited pbRequest, names its expected response class as the second type argument, and in
 * buildRpcRequest copies that message into the matching field of the inherited
 * pbRPCRequestBuilder. Some classes also override the timeout or the rule for sending while not
 * connected with the second device.
 */
package com.eldalix.ttm.backend.monitors.comm;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;

import javax.annotation.Nonnull;

import pb.PbComm;

public class MonitorsRpcRequests extends CommonRpcRequests {
    /**
     * Returns null when neither the common factory nor this switch knows the set field, including
     * when no request field is set at all, since that case is not listed here; callers must handle
     * that null. Being final, it cannot be extended with further cases by a subclass.
     */
    @Override
    public final AbstractRpcRequest createRequest(PbComm.RPCRequest pbRequest) {
        // Common requests take precedence: if the parent recognises the field, its object is
        // returned and the switch below is never reached, so a case here that the parent also
        // handles would never run.
        AbstractRpcRequest request = super.createRequest(pbRequest);
        if (request != null) {
            return request;
        }
        // Each case reads the same oneof field that the wrapper's buildRpcRequest later writes, so
        // a message received and re-sent lands in the same slot; adding a request type needs both
        // a case here and a matching setter in its buildRpcRequest.
        switch (pbRequest.getRpcRequestCase()) {
            case STARTMONITORINGRPCREQUEST:
                return new StartMonitoringRpcRequest(pbRequest.getStartMonitoringRPCRequest());

            case STOPMONITORINGRPCREQUEST:
                return new StopMonitoringRpcRequest(pbRequest.getStopMonitoringRPCRequest());

            case DELETEACTIVITYLOGEVENTRPCREQUEST:
                return new DeleteActivityLogEventRpcRequest(pbRequest.getDeleteActivityLogEventRPCRequest());

            case STARTLISTENINGRPCREQUEST:
                return new StartListeningRpcRequest(pbRequest.getStartListeningRPCRequest());

            case STOPLISTENINGRPCREQUEST:
                return new StopListeningRpcRequest(pbRequest.getStopListeningRPCRequest());

            case STARTACTIVITYLOGRPCREQUEST:
                return new StartActivityLogRpcRequest(pbRequest.getStartActivityLogRpcRequest());

            case STOPACTIVITYLOGRPCREQUEST:
                return new StopActivityLogRpcRequest(pbRequest.getStopActivityLogRpcRequest());

            case REFRESHACTIVITYLOGRPCREQUEST:
                return new RefreshActivityLogRpcRequest(pbRequest.getRefreshActivityLogRpcRequest());

            case CHANGEMONITORINGMODERPCREQUEST:
                return new ChangeMonitoringModeRpcRequest(pbRequest.getChangeMonitoringModeRPCRequest());

            case STOPMONITORINGFROMBABYRPCREQUEST:
                return new StopMonitoringFromBabyRpcRequest(pbRequest.getStopMonitoringFromBabyRPCRequest());

            case TAKEVIDEOSNAPSHOTRPCREQUEST:
                return new TakeVideoSnapshotRpcRequest(pbRequest.getTakeVideoSnapshotRPCRequest());

            case PLAYLULLABYRPCREQUEST:
                return new PlayLullabyRpcRequest(pbRequest.getPlayLullabyRpcRequest());

            case STOPLULLABYRPCREQUEST:
                return new StopLullabyRpcRequest(pbRequest.getStopLullabyRpcRequest());

            case STOPLULLABYAFTERMONITORINGRPCREQUEST:
                return new StopLullabyAfterMonitoringRpcRequest(pbRequest.getStopLullabyAfterMonitoringRpcRequest());

            case SETLULLABYPLAYERTIMERRPCREQUEST:
                return new SetLullabyPlayerTimerRpcRequest(pbRequest.getSetLullabyPlayerTimerRpcRequest());

            case SETLULLABYVOLUMERPCREQUEST:
                return new SetLullabyVolumeRpcRequest(pbRequest.getSetLullabyVolumeRpcRequest());

            case PLAYCOMMANDRPCREQUEST:
                return new PlayCommandRpcRequest(pbRequest.getPlayCommandRpcRequest());

            case SYNCFROMPSRPCREQUEST:
                return new SyncFromPSRpcRequest(pbRequest.getSyncFromPSRPCRequest());
        }
        return null;
    }

    public static class StartMonitoringRpcRequest extends AbstractRpcRequest<PbComm.StartMonitoringRPCRequest, MonitorsRpcResponses.StartMonitoringRpcResponse> {
        public StartMonitoringRpcRequest(PbComm.StartMonitoringRPCRequest pbRequest) {
            super(pbRequest);
        }

        /**
         * Overrides the inherited timeout with 9, one less than the two activity-log requests
         * below return; the unit is whatever the caller of getSpecialTimeout applies.
         */
        @Override
        public long getSpecialTimeout() {
            return 9;
        }

        /**
         * Builds the message from a caller-supplied builder after stamping it with an api version
         * whose major comes from the ApiVersion default instance; any api version already on the
         * builder is replaced, and the caller's builder itself is modified. It assigns pbRequest
         * directly instead of passing the message to the single-argument parent constructor.
         */
        public StartMonitoringRpcRequest(PbComm.StartMonitoringRPCRequest.Builder b) {
            b.setApiVersion(PbComm.ApiVersion.newBuilder().setMajor(PbComm.ApiVersion.getDefaultInstance().getMajor()).build());
            pbRequest = b.build();
        }

        @Override
        public void buildRpcRequest() {
            // Writes the wrapped message into the start-monitoring slot of the envelope builder
            // inherited from AbstractRpcRequest.
            pbRPCRequestBuilder.setStartMonitoringRPCRequest(pbRequest);
        }

    }

    public static class StopMonitoringRpcRequest extends AbstractRpcRequest<PbComm.StopMonitoringRPCRequest, MonitorsRpcResponses.StopMonitoringRpcResponse> {
        public StopMonitoringRpcRequest(PbComm.StopMonitoringRPCRequest pbRequest) {
            super(pbRequest);
        }
        /**
         * Sends an empty message with every field at its protobuf default.
         */
        public StopMonitoringRpcRequest() {
            super(PbComm.StopMonitoringRPCRequest.newBuilder().build());
        }

        /**
         * Returns false, as does StopMonitoringFromBabyRpcRequest;
         * StopLullabyAfterMonitoringRpcRequest is the only class here that returns true.
         */
        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopMonitoringRPCRequest(pbRequest);
        }
    }

    public static class DeleteActivityLogEventRpcRequest extends AbstractRpcRequest<PbComm.DeleteActivityLogEventRPCRequest, MonitorsRpcResponses.DeleteActivityLogEventRpcResponse> {
        /**
         * Builds a message carrying only the event id, passed through as given with no check on
         * its value.
         */
        public DeleteActivityLogEventRpcRequest(long eventId) {
            super(PbComm.DeleteActivityLogEventRPCRequest.newBuilder()
                    .setEventId(eventId)
                    .build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setDeleteActivityLogEventRPCRequest(pbRequest);
        }

        public DeleteActivityLogEventRpcRequest(PbComm.DeleteActivityLogEventRPCRequest pbRequest) {
            super(pbRequest);
        }
    }

    /**
     * Expects only an EmptyRpcResponse, like every other request here typed with
     * CommonRpcResponses.EmptyRpcResponse.
     */
    public static class StartListeningRpcRequest extends AbstractRpcRequest<PbComm.StartListeningRPCRequest, CommonRpcResponses.EmptyRpcResponse> {

        public StartListeningRpcRequest(PbComm.StartListeningRPCRequest pbRequest) {
            super(pbRequest);
        }

        public StartListeningRpcRequest() {
            super(PbComm.StartListeningRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStartListeningRPCRequest(pbRequest);
        }
    }

    public static class StopListeningRpcRequest extends AbstractRpcRequest<PbComm.StopListeningRPCRequest, CommonRpcResponses.EmptyRpcResponse> {

        public StopListeningRpcRequest(PbComm.StopListeningRPCRequest pbRequest) {
            super(pbRequest);
        }

        public StopListeningRpcRequest() {
            super(PbComm.StopListeningRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopListeningRPCRequest(pbRequest);
        }
    }

    /**
     * Expects ActivityLogRpcResponse, the same response class as RefreshActivityLogRpcRequest, and
     * both override the timeout with 10.
     */
    public static class StartActivityLogRpcRequest extends AbstractRpcRequest<PbComm.StartActivityLogRpcRequest, MonitorsRpcResponses.ActivityLogRpcResponse> {

        /**
         * Static and non-final, so the value is shared by every instance and a change to it
         * affects all later timeout lookups for this class only.
         */
        private static int START_ACTIVITY_LOG_TIMEOUT = 10;

        public StartActivityLogRpcRequest(PbComm.StartActivityLogRpcRequest pbRequest) {
            super(pbRequest);
        }

        public StartActivityLogRpcRequest() {
            super(PbComm.StartActivityLogRpcRequest.newBuilder().build());
        }

        @Override
        public long getSpecialTimeout() {
            return START_ACTIVITY_LOG_TIMEOUT;
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStartActivityLogRpcRequest(pbRequest);
        }
    }

    public static class StopActivityLogRpcRequest extends AbstractRpcRequest<PbComm.StopActivityLogRpcRequest, CommonRpcResponses.EmptyRpcResponse> {

        public StopActivityLogRpcRequest(PbComm.StopActivityLogRpcRequest pbRequest) {
            super(pbRequest);
        }

        public StopActivityLogRpcRequest() {
            super(PbComm.StopActivityLogRpcRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopActivityLogRpcRequest(pbRequest);
        }
    }

    /**
     * The no-argument constructor sends an empty message; the reply is typed as
     * TakeVideoSnapshotRpcResponse rather than an empty response.
     */
    public static class TakeVideoSnapshotRpcRequest extends AbstractRpcRequest<PbComm.TakeVideoSnapshotRPCRequest, MonitorsRpcResponses.TakeVideoSnapshotRpcResponse> {

        public TakeVideoSnapshotRpcRequest(PbComm.TakeVideoSnapshotRPCRequest pbRequest) {
            super(pbRequest);
        }

        public TakeVideoSnapshotRpcRequest() {
            super(PbComm.TakeVideoSnapshotRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setTakeVideoSnapshotRPCRequest(pbRequest);
        }
    }

    public static class RefreshActivityLogRpcRequest extends AbstractRpcRequest<PbComm.RefreshActivityLogRpcRequest, MonitorsRpcResponses.ActivityLogRpcResponse> {

        /**
         * Kept separate from START_ACTIVITY_LOG_TIMEOUT though equal to it, so each can change
         * without the other; like that field it is static and non-final.
         */
        private static int REFRESH_ACTIVITY_LOG_TIMEOUT = 10;

        public RefreshActivityLogRpcRequest(PbComm.RefreshActivityLogRpcRequest pbRequest) {
            super(pbRequest);
        }

        public RefreshActivityLogRpcRequest() {
            super(PbComm.RefreshActivityLogRpcRequest.newBuilder().build());
        }

        @Override
        public long getSpecialTimeout() {
            return REFRESH_ACTIVITY_LOG_TIMEOUT;
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setRefreshActivityLogRpcRequest(pbRequest);
        }
    }

    public static class PlayLullabyRpcRequest extends AbstractRpcRequest<PbComm.PlayLullabyRpcRequest, MonitorsRpcResponses.PlayLullabyRpcResponse> {

        public PlayLullabyRpcRequest(PbComm.PlayLullabyRpcRequest pbRequest) {
            super(pbRequest);
        }

        /**
         * Wraps the given player settings by assigning pbRequest after the implicit no-argument
         * parent constructor rather than passing the message to super; a null settings object
         * makes the protobuf setter throw NullPointerException.
         */
        public PlayLullabyRpcRequest(PbComm.LullabyPlayerSettings settings) {
            pbRequest = PbComm.PlayLullabyRpcRequest.newBuilder()
                    .setLullabyPlayerSettings(settings)
                    .build();
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setPlayLullabyRpcRequest(pbRequest);
        }
    }

    public static class StopLullabyRpcRequest extends AbstractRpcRequest<PbComm.StopLullabyRpcRequest, CommonRpcResponses.EmptyRpcResponse> {
        public StopLullabyRpcRequest(PbComm.StopLullabyRpcRequest pbRequest) {
            super(pbRequest);
        }

        /**
         * Builds an empty message by direct assignment rather than through the single-argument
         * parent constructor.
         */
        public StopLullabyRpcRequest() {
            pbRequest = PbComm.StopLullabyRpcRequest.newBuilder().build();
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopLullabyRpcRequest(pbRequest);
        }
    }

    public static class StopLullabyAfterMonitoringRpcRequest extends AbstractRpcRequest<PbComm.StopLullabyAfterMonitoringRpcRequest, CommonRpcResponses.EmptyRpcResponse> {
        public StopLullabyAfterMonitoringRpcRequest(PbComm.StopLullabyAfterMonitoringRpcRequest pbRequest) {
            super(pbRequest);
        }

        /**
         * Returns true, the only override of this rule in the file to do so.
         */
        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return true;
        }

        /**
         * Takes the error reason code name as a plain string and stores it unchanged; a null name
         * makes the protobuf setter throw NullPointerException.
         */
        public StopLullabyAfterMonitoringRpcRequest(String errorReasonCodeName) {
            pbRequest = PbComm.StopLullabyAfterMonitoringRpcRequest.newBuilder().setErrorReasonCodeName(errorReasonCodeName).build();
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopLullabyAfterMonitoringRpcRequest(pbRequest);
        }
    }

    /**
     * Its reply is typed as SyncFromBSRpcResponse.
     */
    public static class SyncFromPSRpcRequest extends AbstractRpcRequest<PbComm.SyncFromPSRPCRequest, MonitorsRpcResponses.SyncFromBSRpcResponse> {
        public SyncFromPSRpcRequest(PbComm.SyncFromPSRPCRequest pbRequest) {
            super(pbRequest);
        }

        /**
         * Carries the given ParentStationState; the no-argument form below leaves that field
         * unset.
         */
        public SyncFromPSRpcRequest(PbComm.ParentStationState parentStationState) {
            super(PbComm.SyncFromPSRPCRequest.newBuilder()
                    .setParentStationState(parentStationState).build());
        }

        public SyncFromPSRpcRequest() {
            super(PbComm.SyncFromPSRPCRequest.newBuilder().build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setSyncFromPSRPCRequest(pbRequest);
        }

        private PbComm.SyncFromPSRPCRequest.Builder buidler = PbComm.SyncFromPSRPCRequest.newBuilder();
    }

    public static class SetLullabyVolumeRpcRequest extends AbstractRpcRequest<PbComm.SetLullabyVolumeRpcRequest, CommonRpcResponses.EmptyRpcResponse> {


        public SetLullabyVolumeRpcRequest(PbComm.SetLullabyVolumeRpcRequest pbRequest) {
            super(pbRequest);
        }

        /**
         * Stores the volume as given; no range is enforced in this class, so any double passes
         * through to the message.
         */
        public SetLullabyVolumeRpcRequest(double volume) {
            super(PbComm.SetLullabyVolumeRpcRequest.newBuilder().setVolume(volume).build());
        }

        /**
         * Reads the volume back from the stored message, so it reflects whatever was received or
         * constructed.
         */
        public double getVolume() {
            return pbRequest.getVolume();
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setSetLullabyVolumeRpcRequest(pbRequest);
        }


    }

    public static class SetLullabyPlayerTimerRpcRequest extends AbstractRpcRequest<PbComm.SetLullabyPlayerTimerRpcRequest, CommonRpcResponses.EmptyRpcResponse> {
        public SetLullabyPlayerTimerRpcRequest(PbComm.SetLullabyPlayerTimerRpcRequest pbRequest) {
            super(pbRequest);
        }

        /**
         * Wraps the timer settings by direct assignment to pbRequest; null settings make the
         * protobuf setter throw NullPointerException.
         */
        public SetLullabyPlayerTimerRpcRequest(PbComm.LullabyPlayerTimerSettings timerSettings) {
            pbRequest = PbComm.SetLullabyPlayerTimerRpcRequest.newBuilder().setLullabyPlayerTimerSettings(timerSettings).build();
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setSetLullabyPlayerTimerRpcRequest(pbRequest);
        }

    }

    /**
     * Expects a PlayCommandRpcResponse, unlike SetLullabyVolumeRpcRequest and
     * SetLullabyPlayerTimerRpcRequest, which expect an empty response.
     */
    public static class PlayCommandRpcRequest extends AbstractRpcRequest<PbComm.PlayCommandRpcRequest, MonitorsRpcResponses.PlayCommandRpcResponse> {

        public PlayCommandRpcRequest(PbComm.PlayCommandRpcRequest pbRequest) {
            super(pbRequest);
        }

        public PlayCommandRpcRequest(@Nonnull String commandId) {
            pbRequest = PbComm.PlayCommandRpcRequest.newBuilder().setCommandId(commandId).build();
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setPlayCommandRpcRequest(pbRequest);
        }

        @Nonnull
        public String getCommandId() {
            return pbRequest.getCommandId();
        }
    }

    public static class ChangeMonitoringModeRpcRequest extends AbstractRpcRequest<PbComm.ChangeMonitoringModeRPCRequest, CommonRpcResponses.EmptyRpcResponse> {

        public ChangeMonitoringModeRpcRequest(PbComm.ChangeMonitoringModeRPCRequest pbRequest) {
            super(pbRequest);
        }

        /**
         * Wraps the given mode; getType below reads it back from the stored message.
         */
        public ChangeMonitoringModeRpcRequest(PbComm.MonitoringModeType monitoringModeType) {
            super(PbComm.ChangeMonitoringModeRPCRequest.newBuilder()
                    .setMonitoringModeType(monitoringModeType).build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setChangeMonitoringModeRPCRequest(pbRequest);
        }

        public PbComm.MonitoringModeType getType() {
            return pbRequest.getMonitoringModeType();
        }
    }

    public static class StopMonitoringFromBabyRpcRequest extends AbstractRpcRequest<PbComm.StopMonitoringFromBabyRPCRequest, CommonRpcResponses.EmptyRpcResponse> {

        public StopMonitoringFromBabyRpcRequest(PbComm.StopMonitoringFromBabyRPCRequest pbRequest) {
            super(pbRequest);
        }

        /**
         * Carries a reason code; the no-argument form leaves the reason at its protobuf default.
         */
        public StopMonitoringFromBabyRpcRequest(PbComm.StopFromBSRpcReasonCode reasonCode) {
            super(PbComm.StopMonitoringFromBabyRPCRequest.newBuilder()
                    .setReason(reasonCode).build());
        }

        public StopMonitoringFromBabyRpcRequest() {
            super(PbComm.StopMonitoringFromBabyRPCRequest.newBuilder().build());
        }

        /**
         * Returns false, matching StopMonitoringRpcRequest.
         */
        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        /**
         * Writes into a slot distinct from the one StopMonitoringRpcRequest uses, so createRequest
         * on the receiving side yields this class rather than that one.
         */
        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopMonitoringFromBabyRPCRequest(pbRequest);
        }
    }
}
