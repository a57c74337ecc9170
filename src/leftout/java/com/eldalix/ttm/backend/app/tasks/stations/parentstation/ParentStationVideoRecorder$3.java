/*
 * Handles the reply to a snapshot request. Only a SUCCESS result builds an
 * ActivityLogVideoSnapshotPreview and passes it on. Any other result, and any RPC error, goes to
 * the callback's onError. Unlike the recording callbacks, it never touches recorder state and does
 * not keep the recorder it is given.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogVideoSnapshotPreview;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogVideoSnapshotPreviewCallback;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.ManualPhotoActivityLogEventModel;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;

import pb.PbComm;

public class ParentStationVideoRecorder$3 implements IRpcRequestCallback {
    public final ActivityLogVideoSnapshotPreviewCallback callback;

    public ParentStationVideoRecorder$3(ParentStationVideoRecorder recorder, ActivityLogVideoSnapshotPreviewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(RpcException error) {
        callback.onError(error);
    }

    @Override
    public void onResponse(AbstractRpcResponse response) {
        final RpcResponses.TakeVideoSnapshotRpcResponse rpcResponse = (RpcResponses.TakeVideoSnapshotRpcResponse) response;
        if (rpcResponse.getPb().getResult() == PbComm.Result.SUCCESS) {
            PbComm.ActivityLogVideoSnapshotPreview snapshot = rpcResponse.getPb().getSnapshot();
            // Pairs a ManualPhotoActivityLogEventModel built from the snapshot's event with the
            // value C() returns for the snapshot's data.
            ActivityLogVideoSnapshotPreview videoSnapshotPreview = new ActivityLogVideoSnapshotPreview(
                    new ManualPhotoActivityLogEventModel(snapshot.getEvent()),
                    snapshot.getData().C()
            );
            callback.onSuccess(videoSnapshotPreview);
        } else {
            callback.onError(new Exception("Snapshot failed on Baby Station."));
        }
    }
}
