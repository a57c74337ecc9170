/*
 * Callback for an RPC whose reply carries nothing to act on: on success it only casts the response
 * to EmptyRpcResponse, and on failure it prints the stack trace. The controller passed to the
 * constructor is not kept.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;

public class ParentStationLullabyPlayerController$3 implements IRpcRequestCallback {

    public ParentStationLullabyPlayerController$3(final ParentStationLullabyPlayerController controller) {
    }

    @Override
    public void onSuccess(final AbstractRpcResponse response) {
        final RpcResponses.EmptyRpcResponse resp = (RpcResponses.EmptyRpcResponse) response;
    }

    @Override
    public void onFailure(final RpcException error) {
        error.printStackTrace();
    }
}
