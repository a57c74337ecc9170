/*
 * Completes the RPC that turns listening mode on. A response marks the shared
 * ListeningModeFunctionality enabled, switches its settable into listening mode and then reports
 * success to an optional ErrorCallback as onError(null); an error forwards the RpcException.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

@SuppressWarnings("unused")
public class EnableListeningModeCallback implements IRpcRequestCallback
{
    public final ErrorCallback callback;
    public final ListeningModeFunctionality functionality;

    public EnableListeningModeCallback(ListeningModeFunctionality functionality, ErrorCallback callback) {
        this.functionality = functionality;
        this.callback = callback;
    }

    @Override
    public void onResponse(AbstractRpcResponse response)
    {
        RpcResponses.EmptyRpcResponse r = (RpcResponses.EmptyRpcResponse) response;
        // The flag is set first, then the settable, then the callback, so the callback sees the
        // mode already on; after release the settable holds OptionalValue.EMPTY.
        functionality.enabled = true;
        functionality.settable.ifPresent(settable -> settable.setListeningMode(true));
        if (callback != null) callback.onError(null);
    }

    @Override
    public void onError(RpcException e)
    {
        // On failure, enabled and the settable keep their previous state.
        if (callback != null) callback.onError(e);
    }
}
