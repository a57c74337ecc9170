package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;

import lambdas.VideoActions;

/**
 * Handles the reply to the RPC that starts video receiving, switching broadcasting on over the
 * direct channel at most once and reporting progress or a StartVideoBroadcastingError; a null
 * callback just drops the report.
 */
public class ParentStationVideo$4 implements IRpcRequestCallback {
  public final ParentStationVideo video;
  public final StartVideoBroadcastingCallback callback;

  public ParentStationVideo$4(final ParentStationVideo video, final StartVideoBroadcastingCallback callback) {
    this.video = video;
    this.callback = callback;
  }

  @Override
  public void onFailure(RpcException e) {
    if(this.callback != null) {
      this.callback.onBroadcastingFailed(StartVideoBroadcastingError.FAILED);
    }
  }

  @Override
  public void onSuccess(AbstractRpcResponse o) {
    // The cast throws ClassCastException if the RPC is answered with any other response type.
    RpcResponses.StartVideoReceivingRpcResponse r = (RpcResponses.StartVideoReceivingRpcResponse)o;

    switch(r.getResult().ordinal()) {
      case 0: {
        // The broadcasting flag guards against enabling twice; it is set even when directChannel
        // is empty, and onProgress still gets the aspect ratio on a repeat success.
        if(!this.video.broadcasting) {
          this.video.directChannel.ifPresent(VideoActions.ENABLE_BROADCASTING);
          this.video.broadcasting = true;
        }
        else {
          ParentStationVideo.LOGGER.info("Try enableVideoBroadcasting when video is running. Do nothing.");
        }

        if(this.callback != null) {
          this.callback.onProgress(r.getPreviewAspectRatio());
        }
        break;
      }
      case 1: {
        if(this.callback != null) {
          this.callback.onBroadcastingFailed(StartVideoBroadcastingError.ALREADY_RUNNING);
        }
        break;
      }
      // Any other result ordinal ends without telling the callback.
      default: {
        return;
      }
    }
  }
}
