/*
 * Relays the outcome of the RPC that deletes an activity log event to one ErrorCallback. A success
 * is reported as onError(null), and a failure passes the RpcException on.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

@SuppressWarnings("unused")
public class DeleteActivityLogEventCallback implements IRpcRequestCallback
{
    public final ErrorCallback callback;

    public DeleteActivityLogEventCallback(InMonitoringActivityLogFunctionality parent, ErrorCallback error) {
        this.callback = error;
    }

    @Override
    public void onSuccess(AbstractRpcResponse response) {
        // The cast throws ClassCastException if the response is not a
        // DeleteActivityLogEventRpcResponse; nothing from the response is read after it.
        RpcResponses.DeleteActivityLogEventRpcResponse resp = (RpcResponses.DeleteActivityLogEventRpcResponse) response;
        // There is no null check here, so the ErrorCallback given to the constructor must not be
        // null.
        callback.onError(null);
    }

    @Override
    public void onFailure(RpcException e) {
        callback.onError(e);
    }
}
