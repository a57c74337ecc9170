/*
 * RPC callback for emptying the activity log that has no effect beyond the response cast: a
 * success only checks the response type, and a failure is dropped.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;

@SuppressWarnings("unused")
public class EmptyActivityLogCallback implements IRpcRequestCallback
{
    public EmptyActivityLogCallback(InMonitoringActivityLogFunctionality parent) {
    }

    @Override
    public void onSuccess(AbstractRpcResponse response)
    {
        // Throws ClassCastException when the response is not an EmptyRpcResponse; otherwise
        // nothing happens.
        RpcResponses.EmptyRpcResponse resp = (RpcResponses.EmptyRpcResponse) response;
    }

    @Override
    public void onFailure(RpcException e)
    {
    }
}
