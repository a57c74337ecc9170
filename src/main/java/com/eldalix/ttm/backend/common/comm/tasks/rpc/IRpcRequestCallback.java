/*
 * Receives either the matching response of type T or an RpcException, such as a timeout, for one
 * registered request.
 */
package com.eldalix.ttm.backend.common.comm.tasks.rpc;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;

public interface IRpcRequestCallback<T extends AbstractRpcResponse> {

    void onResponse(T response);

    void onError(RpcException exception);

}
