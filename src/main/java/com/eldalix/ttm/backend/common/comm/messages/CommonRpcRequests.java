/*
 * Converts incoming protobuf RPC envelopes into typed request wrappers, and defines wrappers for
 * ping, video broadcasting, video receiving, video recording, camera switching, signed-URL lookup,
 * low-light mode and number adding. Each wrapper keeps its protobuf payload in the inherited
 * pbRequest. In buildRpcRequest, each copies that payload into the matching field of the inherited
 * pbRPCRequestBuilder envelope. Some wrappers override base-class hooks to refuse XMPP, to report
 * false for allowWhenNotConnectedStateWithSecondDevice, or to supply a special timeout.
 * Payload-less constructors build an empty protobuf message, so outgoing requests can be created
 * without arguments.
 */
package com.eldalix.ttm.backend.common.comm.messages;

import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Declared abstract, so createRequest is reached through a subclass instance, while the static
 * nested wrappers can be constructed directly.
 */
public abstract class CommonRpcRequests {

    /**
     * One static MonitorsRpcRequests instance, created when this class is initialized and shared
     * by every caller that reads this field.
     */
    public static MonitorsRpcRequests monitorsRpcRequests = new MonitorsRpcRequests();

    /**
     * Wraps an incoming protobuf RPC request into the matching request object,
     * or returns null when the request type is not handled here.
     */
    @Nullable
    public AbstractRpcRequest createRequest(PbComm.RPCRequest pbRpcRequest) {
        // Dispatches on which oneof request case the envelope carries and reads that same case's
        // getter. For example, an envelope holding a ping yields PINGREQUEST and a PingRpcRequest
        // wrapping that ping message. An unset case or any case not listed falls to default and
        // returns null, so callers must check the result.
        switch (pbRpcRequest.getRpcRequestCase()) {
            case GET_SIGNED_URL_RPC_REQUEST:
                return new GetSignedUrlRpcRequest(pbRpcRequest.getGetSignedUrlRpcRequest());
            case SET_LOW_LIGHT_MODE_RPC_REQUEST:
                return new SetLowLightModeRpcRequest(pbRpcRequest.getSetLowLightModeRpcRequest());
            case PINGREQUEST:
                return new PingRpcRequest(pbRpcRequest.getPingRequest());

            case START_VIDEO_BROADCASTING_RPC_REQUEST:
                return new CommonRpcRequests.StartVideoBroadcastingRpcRequest(pbRpcRequest.getStartVideoBroadcastingRPCRequest());
            case STOP_VIDEO_BROADCASTING_RPC_REQUEST:
                return new CommonRpcRequests.StopVideoBroadcastingRpcRequest(pbRpcRequest.getStopVideoBroadcastingRPCRequest());
            case START_VIDEO_RECEIVING_RPC_REQUEST:
                return new CommonRpcRequests.StartVideoReceivingRpcRequest(pbRpcRequest.getStartVideoReceivingRPCRequest());
            case STOP_VIDEO_RECEIVING_RPC_REQUEST:
                return new CommonRpcRequests.StopVideoReceivingRpcRequest(pbRpcRequest.getStopVideoReceivingRPCRequest());
            case START_VIDEO_RECORDING_RPC_REQUEST:
                return new CommonRpcRequests.StartVideoRecordingRpcRequest(pbRpcRequest.getStartVideoRecordingRPCRequest());
            case STOP_VIDEO_RECORDING_RPC_REQUEST:
                return new CommonRpcRequests.StopVideoRecordingRpcRequest(pbRpcRequest.getStopVideoRecordingRPCRequest());
            case CHANGE_CAMERA_RPC_REQUEST:
                return new ChangeCameraRpcRequest(pbRpcRequest.getChangeCameraRpcRequest());

            default:
                return null;
        }
    }

    /**
     * createRequest has no case that produces this wrapper, so it is built only from a payload the
     * caller supplies.
     */
    public static class NumberAdderRpcRequest extends AbstractRpcRequest<PbComm.NumberAdderRPCRequest, CommonRpcResponses.NumberAdderRpcResponse> {

        public NumberAdderRpcRequest(PbComm.NumberAdderRPCRequest pb) {
            super(pb);
        }

        @Override
        public void buildRpcRequest() {
            // Setting one oneof member on the envelope builder clears any other request case
            // already set there, so the envelope ends up carrying only this payload.
            this.pbRPCRequestBuilder.setNumberAdderRPCRequest(pbRequest);
        }

        public int getNumber() {
            return pbRequest.getNumber();
        }

    }

    /**
     * Of the wrappers here, ping, broadcasting start and stop, and receiving start and stop report
     * false for allowWhenNotConnectedStateWithSecondDevice. The recording, camera, signed-URL,
     * low-light and number-adder wrappers keep the base-class answer.
     */
    public static class PingRpcRequest extends AbstractRpcRequest<
            PbComm.PingRequest,
            CommonRpcResponses.PingRpcResponse> {

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        /**
         * Delegates to the payload constructor with an empty ping message, so both construction
         * paths go through the same super call.
         */
        public PingRpcRequest() {
            this(PbComm.PingRequest.newBuilder().build());
        }

        public PingRpcRequest(PbComm.PingRequest pbRequest) {
            super(pbRequest);
        }

        // Puts this request's payload into the shared RPC envelope builder.
        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setPingRequest(pbRequest);
        }
    }

    public static class StartVideoBroadcastingRpcRequest extends AbstractRpcRequest<
            PbComm.StartVideoBroadcastingRPCRequest,
            CommonRpcResponses.StartVideoBroadcastingRpcResponse> {

        /**
         * StartVideoBroadcastingRpcRequest is the only wrapper in this class that overrides
         * allowedOnXmpp, answering false.
         */
        @Override
        public boolean allowedOnXmpp() {
            return false;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        /**
         * An empty message leaves every field at its protobuf default value.
         */
        public StartVideoBroadcastingRpcRequest() {
            super(PbComm.StartVideoBroadcastingRPCRequest.newBuilder().build());
        }

        public StartVideoBroadcastingRpcRequest(PbComm.StartVideoBroadcastingRPCRequest request) {
            super(request);
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStartVideoBroadcastingRPCRequest(pbRequest);
        }
    }

    /**
     * The stop request expects an EmptyRpcResponse, whereas the start request expects a
     * StartVideoBroadcastingRpcResponse.
     */
    public static class StopVideoBroadcastingRpcRequest extends AbstractRpcRequest<
            PbComm.StopVideoBroadcastingRPCRequest,
            CommonRpcResponses.EmptyRpcResponse> {

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        public StopVideoBroadcastingRpcRequest() {
            super(PbComm.StopVideoBroadcastingRPCRequest.newBuilder().build());
        }

        public StopVideoBroadcastingRpcRequest(PbComm.StopVideoBroadcastingRPCRequest request) {
            super(request);
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopVideoBroadcastingRPCRequest(pbRequest);
        }
    }

    public static class StartVideoReceivingRpcRequest extends AbstractRpcRequest<
            PbComm.StartVideoReceivingRPCRequest,
            CommonRpcResponses.StartVideoReceivingRpcResponse> {

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        public StartVideoReceivingRpcRequest() {
            super(PbComm.StartVideoReceivingRPCRequest.newBuilder().build());
        }

        public StartVideoReceivingRpcRequest(PbComm.StartVideoReceivingRPCRequest request) {
            super(request);
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStartVideoReceivingRPCRequest(pbRequest);
        }
    }

    /**
     * As with broadcasting, stopping receiving pairs with EmptyRpcResponse rather than a dedicated
     * response type.
     */
    public static class StopVideoReceivingRpcRequest extends AbstractRpcRequest<
            PbComm.StopVideoReceivingRPCRequest,
            CommonRpcResponses.EmptyRpcResponse> {

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        public StopVideoReceivingRpcRequest() {
            super(PbComm.StopVideoReceivingRPCRequest.newBuilder().build());
        }

        public StopVideoReceivingRpcRequest(PbComm.StopVideoReceivingRPCRequest request) {
            super(request);
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopVideoReceivingRPCRequest(pbRequest);
        }
    }

    /**
     * The recording wrappers do not override allowWhenNotConnectedStateWithSecondDevice, so the
     * base-class rule applies to them.
     */
    public static class StartVideoRecordingRpcRequest extends AbstractRpcRequest<
            PbComm.StartVideoRecordingRPCRequest,
            CommonRpcResponses.StartVideoRecordingRpcResponse> {

        public StartVideoRecordingRpcRequest() {
            super(PbComm.StartVideoRecordingRPCRequest.newBuilder().build());
        }

        public StartVideoRecordingRpcRequest(PbComm.StartVideoRecordingRPCRequest request) {
            super(request);
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStartVideoRecordingRPCRequest(pbRequest);
        }

    }

    public static class StopVideoRecordingRpcRequest extends AbstractRpcRequest<
            PbComm.StopVideoRecordingRPCRequest,
            CommonRpcResponses.StopVideoRecordingRpcResponse> {

        public StopVideoRecordingRpcRequest() {
            super(PbComm.StopVideoRecordingRPCRequest.newBuilder().build());
        }

        public StopVideoRecordingRpcRequest(PbComm.StopVideoRecordingRPCRequest request) {
            super(request);
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setStopVideoRecordingRPCRequest(pbRequest);
        }

        /**
         * Returns 8 in place of the base-class timeout, in whatever unit the consumer of
         * getSpecialTimeout applies. The signed-URL request uses 10 in the same unit.
         */
        @Override
        public long getSpecialTimeout() {
            return 8L;
        }
    }

    // Callback that ignores both the response and any error.
    public static final IRpcRequestCallback emptyCallback = new IRpcRequestCallback() {
        // The handlers keep no state, so this single shared instance can be passed for any number
        // of requests.
        @Override
        public final void onResponse(AbstractRpcResponse response) { }

        @Override
        public final void onError(RpcException error) { }
    };

    /**
     * Shares CameraCommandRpcResponse with SetLowLightModeRpcRequest, so both camera commands
     * expect the same response type.
     */
    public static class ChangeCameraRpcRequest extends AbstractRpcRequest<PbComm.ChangeCameraRpcRequest, CommonRpcResponses.CameraCommandRpcResponse> {

        public ChangeCameraRpcRequest() {
            super(PbComm.ChangeCameraRpcRequest.newBuilder().build());
        }

        public ChangeCameraRpcRequest(@Nonnull String cameraId) {
            super(PbComm.ChangeCameraRpcRequest.newBuilder()
                    .setCameraId(cameraId)
                    .build());
        }

        public ChangeCameraRpcRequest(PbComm.ChangeCameraRpcRequest request) {
            super(request);
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setChangeCameraRpcRequest(pbRequest);
        }

        /**
         * Protobuf string getters return the field's default value rather than null when the field
         * is unset.
         */
        @Nullable
        public String getCameraId() {
            return pbRequest.getCameraId();
        }
    }

    public static class GetSignedUrlRpcRequest extends AbstractRpcRequest<
            PbComm.GetSignedUrlRpcRequest,
            CommonRpcResponses.GetSignedUrlRpcResponse> {
        /**
         * The signed-URL timeout, returned by getSpecialTimeout.
         */
        private static final long SIGNED_URL_SPECIAL_TIMEOUT = 10L;

        /**
         * As with the camera id, passing a null fileName makes the protobuf setter throw
         * NullPointerException.
         */
        public GetSignedUrlRpcRequest(String fileName) {
            super(PbComm.GetSignedUrlRpcRequest.newBuilder()
                    .setFileName(fileName)
                    .build());
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setGetSignedUrlRpcRequest(pbRequest);
        }

        public String getFileName() {
            return pbRequest.getFileName();
        }

        /**
         * createRequest uses this constructor to wrap the received payload without copying it into
         * a new message.
         */
        public GetSignedUrlRpcRequest(PbComm.GetSignedUrlRpcRequest pbRequest) {
            super(pbRequest);
        }

        @Override
        public long getSpecialTimeout() {
            return SIGNED_URL_SPECIAL_TIMEOUT;
        }
    }

    public static class SetLowLightModeRpcRequest extends AbstractRpcRequest<
            PbComm.SetLowLightModeRPCRequest, CommonRpcResponses.CameraCommandRpcResponse> {
        /**
         * The low-light field keeps its protobuf default, so getLowLightMode reports OFF only if
         * that default is LL_OFF.
         */
        public SetLowLightModeRpcRequest() {
            super(PbComm.SetLowLightModeRPCRequest.newBuilder().build());
        }

        /**
         * Only LowLightMode.OFF maps to LL_OFF. Every other value, including null (which fails the
         * equality check), maps to LL_AUTO.
         */
        public SetLowLightModeRpcRequest(LowLightMode lowLightMode) {
            super(PbComm.SetLowLightModeRPCRequest.newBuilder()
                    .setLowLightMode(lowLightMode == LowLightMode.OFF ? PbComm.LowLightMode.LL_OFF : PbComm.LowLightMode.LL_AUTO)
                    .build());
        }

        public SetLowLightModeRpcRequest(PbComm.SetLowLightModeRPCRequest request) {
            super(request);
        }

        @Override
        public void buildRpcRequest() {
            pbRPCRequestBuilder.setSetLowLightModeRpcRequest(pbRequest);
        }

        public LowLightMode getLowLightMode() {
            // The reverse mapping treats any value other than LL_OFF as AUTO, including values
            // this code does not name. A round trip therefore keeps OFF as OFF and AUTO as AUTO.
            return pbRequest.getLowLightMode() == PbComm.LowLightMode.LL_OFF ? LowLightMode.OFF : LowLightMode.AUTO;

        }
    }
}
