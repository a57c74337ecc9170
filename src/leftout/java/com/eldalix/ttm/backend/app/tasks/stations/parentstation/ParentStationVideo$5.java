/*
 * Maps an RPC with an empty reply onto an ErrorCallback: failure passes the RpcException and
 * success passes null, so null means the request went through; the video argument is not kept, and
 * a null callback drops the result.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

public class ParentStationVideo$5 implements IRpcRequestCallback {
  public final ErrorCallback callback;

  public ParentStationVideo$5(final ParentStationVideo video, final ErrorCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onFailure(RpcException e) {
    if(this.callback != null) {
      this.callback.onError(e);
    }
  }

  @Override
  public void onSuccess(AbstractRpcResponse o) {
    RpcResponses.EmptyRpcResponse r = (RpcResponses.EmptyRpcResponse)o;

    if(this.callback != null) {
      this.callback.onError(null);
    }
  }
}
