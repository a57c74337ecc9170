package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.callbacks.Callbacks;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;

/**
 * Forwards only the result: null on success, the RpcException on failure. Unlike
 * ListeningModeFunctionality$1, it changes neither the listening flag nor the audio output.
 */
class ListeningModeFunctionality$2 implements IRpcRequestCallback {
    public final ErrorCallback callback;

    public ListeningModeFunctionality$2( ErrorCallback errorCallback ) {
        this.callback = errorCallback;
    }

    @Override
    public final void onResponse(AbstractRpcResponse r) {
        CommonRpcResponses.EmptyRpcResponse resp = (CommonRpcResponses.EmptyRpcResponse) r;
        Callbacks.call(callback, null);
    }

    @Override
    public final void onError(RpcException e) {
        Callbacks.call(callback, e);
    }
}
