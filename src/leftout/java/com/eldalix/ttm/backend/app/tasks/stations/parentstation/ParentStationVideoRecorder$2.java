/*
 * Handles the reply to a stop-recording request. An RPC error or one failure result resets the
 * recorder and reports an error. The success result resets it and passes the returned video,
 * converted to an ActivityLogVideoPreview, to the caller.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogVideoPreviewCallback;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;

public class ParentStationVideoRecorder$2 implements IRpcRequestCallback {
    public final ParentStationVideoRecorder recorder;
    public final ActivityLogVideoPreviewCallback callback;

    public ParentStationVideoRecorder$2(ParentStationVideoRecorder recorder, ActivityLogVideoPreviewCallback callback) {
        this.recorder = recorder;
        this.callback = callback;
    }

    @Override
    public void onError(RpcException error) {
        recorder.resetState();
        callback.onError(error);
    }

    @Override
    public void onResponse(AbstractRpcResponse response) {
        final RpcResponses.StopVideoRecordingRpcResponse rpcResponse = (RpcResponses.StopVideoRecordingRpcResponse) response;
        // Switches on the ordinal of the result inside the protobuf payload; ordinals not listed
        // do nothing.
        switch (rpcResponse.getPb().getResult().ordinal()) {
            case 0:
                recorder.resetState();
                final ActivityLogVideoPreview videoPreview = ActivityLogVideoPreview.fromProto(rpcResponse.getPb().getVideo());
                callback.onSuccess(videoPreview);
                break;
            case 2:
                recorder.resetState();
                callback.onError(new Exception("Video recording failed on Baby Station."));
                break;
            // This result neither resets the recorder nor calls the callback, so the recorder
            // keeps its current state until the finish message arrives.
            case 1:
                // handled separately in handleVideoRecordingDidFinishMessage
                break;
        }
    }
}
