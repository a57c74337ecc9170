/*
 * Handles the reply to a start-video RPC for a ParentStationVideo, either applying the camera and
 * flashlight state or reporting a StartVideoError to the caller.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;

public class ParentStationVideo$2 implements IRpcRequestCallback {
  public final ParentStationVideo video;
  public final StartVideoCallback callback;

  public ParentStationVideo$2(final ParentStationVideo video, final StartVideoCallback callback) {
    this.video = video;
    this.callback = callback;
  }

  @Override
  public void onFailure(RpcException e) {
    // Cleared before the released or stopped check, so a failed start never leaves its state
    // behind even when the video was already torn down.
    this.video.startVideoState = null;

    if(this.video.released || this.video.stopped) {
      return;
    }

    ParentStationVideo.LOGGER.severe("Start video RPC failed..." + e);
    this.callback.onFailed(StartVideoError.FAILED);
  }

  @Override
  public void onSuccess(AbstractRpcResponse o) {
    RpcResponses.StartVideoBroadcastingRpcResponse r = (RpcResponses.StartVideoBroadcastingRpcResponse)o;

    ParentStationVideo.LOGGER.info("Start video request finished... - released " + this.video.released);

    if(this.video.released || this.video.stopped) {
      return;
    }

    // Branches on the enum's declaration order, so reordering its constants changes the outcome;
    // ordinal 0 marks the response received, 1 reports CAMERA_NOT_AVAILABLE, and any other value
    // does nothing.
    switch(r.getResult().ordinal()) {
      case 0:
        this.video.cameraManager.handleCameraAndFlashlightState(r.getCameraAndFlashlightState());

        if(this.video.startVideoState != null) {
          this.video.startVideoState.addEvent(ParentStationVideo.StartVideoState.Event.RECEIVED_RESPONSE);
        }
        break;
      case 1:
        this.callback.onFailed(StartVideoError.CAMERA_NOT_AVAILABLE);
        break;
    }
  }
}
