package runnables;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.ForProcessingRpcRequest;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;

/**
 * Hands a sent request's callback its outcome: the response, or the failure (a timeout).
 */
public final class RpcOutcomeTask implements Runnable {
    public final ForProcessingRpcRequest request;
    public final Object outcome;

    public RpcOutcomeTask(ForProcessingRpcRequest request, Object outcome) {
        this.request = request;
        this.outcome = outcome;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (outcome instanceof RpcException) {
            request.callback.onError((RpcException) outcome);
        } else {
            request.callback.onResponse((AbstractRpcResponse) outcome);
        }
    }
}
