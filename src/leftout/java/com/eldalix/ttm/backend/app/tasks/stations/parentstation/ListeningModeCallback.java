/*
 * Completes the RPC that turns listening mode off. A response clears the enabled flag on the
 * shared ListeningModeFunctionality and switches its settable out of listening mode, while an
 * error is passed on unchanged. It mirrors EnableListeningModeCallback with false in place of
 * true.
 */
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
    public final ListeningModeFunctionality functionality;

    public ListeningModeCallback(ListeningModeFunctionality functionality, ErrorCallback callback) {
        this.functionality = functionality;
        this.callback = callback;
    }

    /**
     * The order is flag, then settable, then callback, so the callback already sees listening mode
     * off. A null callback is allowed, and onError(null) means success.
     */
    @Override
    public void onResponse(AbstractRpcResponse response)
    {
        // A response of any other type throws ClassCastException before any state changes, so the
        // flag and the settable keep their values.
        RpcResponses.EmptyRpcResponse r = (RpcResponses.EmptyRpcResponse) response;
        functionality.enabled = false;
        functionality.settable.ifPresent(settable -> settable.setListeningMode(false));
        if (callback != null) callback.onError(null);
    }

    @Override
    public void onError(RpcException e)
    {
        // On failure, enabled and the settable are left untouched, so the functionality still
        // reports the mode it had before the request.
        if (callback != null) callback.onError(e);
    }
}
