package runnables;

import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcProcessor;

/**
 * RpcProcessor's tasks: built with the processor, it expires the requests whose timeout has
 * passed; built with an incoming request, it posts the request on the comm event bus.
 */
public final class RpcTask implements Runnable {
    public final RpcProcessor processor;
    public final AbstractRpcRequest request;

    public RpcTask(RpcProcessor processor) {
        this.processor = processor;
        this.request = null;
    }

    public RpcTask(AbstractRpcRequest request) {
        this.processor = null;
        this.request = request;
    }

    @Override
    public void run() {
        if (processor != null) {
            processor.expireRequests(false);
        } else {
            MonitorComm.eventBus.post(request);
        }
    }
}
