package com.eldalix.ttm.backend.common.comm.messages;

import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Each response wraps one protobuf message. The message can come from a received reply through the
 * pb constructor, or be built locally through the other constructors and factories.
 * buildRPCResponse places that message into its own slot of pbRPCResponseBuilder, so each subclass
 * must call the setter that matches its message type.
 */
public abstract class CommonRpcResponses {

    public static MonitorsRpcResponses monitorsRpcResponses = new MonitorsRpcResponses();

    /**
     * Wraps an incoming protobuf RPC response into the matching response object, or returns null
     * when the response type is not handled here.
     */
    @Nullable
    public AbstractRpcResponse createResponse(PbComm.RPCResponse rpcResponse) {
        switch (rpcResponse.getRpcResponseCase()) {
            case STARTVIDEOBROADCASTINGRESPONSE:
                StartVideoBroadcastingRpcResponse startVideoBroadcastingRpcResponse = new StartVideoBroadcastingRpcResponse(rpcResponse.getStartVideoBroadcastingResponse());
                return startVideoBroadcastingRpcResponse;
            case STARTVIDEORECEIVINGRESPONSE:
                StartVideoReceivingRpcResponse startVideoReceivingRpcResponse = new StartVideoReceivingRpcResponse(rpcResponse.getStartVideoReceivingResponse());
                return startVideoReceivingRpcResponse;
            case START_VIDEO_RECORDING_RPC_RESPONSE:
                StartVideoRecordingRpcResponse startVideoRecordingRpcResponse = new StartVideoRecordingRpcResponse(rpcResponse.getStartVideoRecordingRPCResponse());
                return startVideoRecordingRpcResponse;
            case STOP_VIDEO_RECORDING_RPC_RESPONSE:
                StopVideoRecordingRpcResponse stopVideoRecordingRpcResponse = new StopVideoRecordingRpcResponse(rpcResponse.getStopVideoRecordingRPCResponse());
                return stopVideoRecordingRpcResponse;
            case CHANGE_CAMERA_RPC_RESPONSE:
                CameraCommandRpcResponse changeCameraRpcResponse = new CameraCommandRpcResponse(rpcResponse.getChangeCameraRpcResponse());
                return changeCameraRpcResponse;
            case EMPTYRPCRESPONSE:
                EmptyRpcResponse emptyRpcResponse = new EmptyRpcResponse(rpcResponse.getEmptyRpcResponse());
                return emptyRpcResponse;
            case PINGRESPONSE:
                PingRpcResponse pingRpcResponse = new PingRpcResponse(rpcResponse.getPingResponse());
                return pingRpcResponse;
            case NUMBERADDERRPCRESPONSE:
                NumberAdderRpcResponse numberAdderRpcResponse = new NumberAdderRpcResponse(rpcResponse.getNumberAdderRPCResponse());
                return numberAdderRpcResponse;
            case GETSIGNEDURLRPCRESPONSE:
                GetSignedUrlRpcResponse getSignedUrlRpcResponse = new GetSignedUrlRpcResponse(rpcResponse.getGetSignedUrlRpcResponse());
                return getSignedUrlRpcResponse;
            default:
                return null;
        }
    }

    public static class StartVideoBroadcastingRpcResponse extends AbstractRpcResponse<PbComm.StartVideoBroadcastingRPCResponse> {


        public StartVideoBroadcastingRpcResponse(PbComm.StartVideoBroadcastingRPCResponse pb) {
            super(pb);
        }

        /**
         * cameraAndFlashlightState must not be null because its protobuf form is read here.
         */
        public StartVideoBroadcastingRpcResponse(PbComm.StartVideoBroadcastingRPCResponse.Result result, CommonMessages.CameraAndFlashlightState cameraAndFlashlightState) {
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
        public CommonMessages.CameraAndFlashlightState getCameraAndFlashlightState() {
            return new CommonMessages.CameraAndFlashlightState(pb.getCameraAndFlashlightState());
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
            pbRPCResponseBuilder.setStartVideoReceivingResponse(pb);
        }

    }

    public static class CameraCommandRpcResponse extends AbstractRpcResponse<PbComm.ChangeCameraRpcResponse> {

        public CameraCommandRpcResponse(PbComm.ChangeCameraRpcResponse pb) {
            super(pb);
        }

        /**
         * cameraAndFlashlightState must not be null because its protobuf form is read here.
         */
        public CameraCommandRpcResponse(CommonMessages.CameraAndFlashlightState cameraAndFlashlightState, PbComm.Result result) {
            pb =  PbComm.ChangeCameraRpcResponse.newBuilder()
                    .setCameraAndFlashlightState(cameraAndFlashlightState.getPb())
                    .setResult(result)
                    .build();
        }

        public CommonMessages.CameraAndFlashlightState getCameraAndFlashlightState() {
            return new CommonMessages.CameraAndFlashlightState(pb.getCameraAndFlashlightState());
        }

        public PbComm.Result getResult() {
            return pb.getResult();
        }

        @Override
        public void buildRPCResponse() {
            pbRPCResponseBuilder.setChangeCameraRpcResponse(pb);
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
            pbRPCResponseBuilder.setNumberAdderRPCResponse(pb);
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
        public static StopVideoRecordingRpcResponse success(PbComm.VideoPreview preview) {
            PbComm.StopVideoRecordingRPCResponse pb = PbComm.StopVideoRecordingRPCResponse.newBuilder()
                    .setResult(PbComm.StopVideoRecordingRPCResponse.Result.SUCCESS)
                    .setVideo(preview)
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
            pbRPCResponseBuilder.setStopVideoRecordingRPCResponse(pb);
        }
    }

    public static class StartVideoRecordingRpcResponse extends AbstractRpcResponse<PbComm.StartVideoRecordingRPCResponse> {


        public StartVideoRecordingRpcResponse(PbComm.StartVideoRecordingRPCResponse pb) {
            super(pb);
        }

        /**
         * The value passed is sent as the recording limit. Only success carries a limit; failure
         * and alreadyRunning leave it at the protobuf default.
         */
        public static StartVideoRecordingRpcResponse success(long recordingRequestedAtTimestamp) {

            PbComm.StartVideoRecordingRPCResponse pb = PbComm.StartVideoRecordingRPCResponse.newBuilder()
                    .setResult(PbComm.StartVideoRecordingRPCResponse.Result.SUCCESS)
                    .setRecordingLimit(recordingRequestedAtTimestamp).build();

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
            pbRPCResponseBuilder.setStartVideoRecordingRPCResponse(pb);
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

}
