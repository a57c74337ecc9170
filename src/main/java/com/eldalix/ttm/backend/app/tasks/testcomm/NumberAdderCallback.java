/*
 * Handles the answer to a number-adder RPC by logging it at finest level through the shared
 * TestRpcClient logger, or by logging the exception when the call fails.
 */
package com.eldalix.ttm.backend.app.tasks.testcomm;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;

public class NumberAdderCallback implements IRpcRequestCallback {
    @Override
    public void onError(RpcException exception) {
        TestRpcClient.logger.finest("An problem happens..." + exception);
    }

    @Override
    public void onResponse(AbstractRpcResponse response) {
        // The cast throws ClassCastException if the response is not a NumberAdderRpcResponse.
        TestRpcClient.logger.finest("Result: " + ((CommonRpcResponses.NumberAdderRpcResponse) response).getResult());
        // Logs the sum returned by the server
    }
}
