package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

@SuppressWarnings("unused")
public class ListeningModeCallback implements IRpcRequestCallback
{
    public final ErrorCallback callback;

    public ListeningModeCallback(ListeningModeFunctionality functionality, ErrorCallback callback) {
        this.callback = callback;
    }

    /**
     * Only reports the result and changes no state. A null callback is allowed, and onError(null)
     * means success.
     */
    @Override
    public void onSuccess(AbstractRpcResponse response)
    {
        RpcResponses.EmptyRpcResponse r = (RpcResponses.EmptyRpcResponse) response;
        if (callback != null) callback.onError(null);
    }

    @Override
    public void onFailure(RpcException e)
    {
        if (callback != null) callback.onError(e);
    }
}
