/*
 * Wraps an outgoing RPC request with what RpcProcessor needs while it waits for a reply: the
 * recipient, the send time, a timeout in seconds and the callback. Its uuid comes from the request
 * and is the key under which the processor stores it and later matches the response.
 */
package com.eldalix.ttm.backend.common.comm.tasks.rpc;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;

import java.util.UUID;

public class ForProcessingRpcRequest {

    public final long sentTime;
    public final AbstractRpcRequest rpcRequest;
    public final Jid jid;
    public String uuid;
    public IRpcRequestCallback callback;
    public long timeout;

    public ForProcessingRpcRequest(AbstractRpcRequest rpcRequest, Jid jid) {
        this.sentTime = System.currentTimeMillis();
        this.jid = jid;
        this.uuid = UUID.randomUUID().toString();
        this.uuid = rpcRequest.getUuid();
        // The default is 5 seconds unless the request carries its own timeout, and registerRequest
        // may still override it with a positive value.
        this.timeout = rpcRequest.hasSpecialTimeout() ? rpcRequest.getSpecialTimeout() : 5L;

        rpcRequest.buildRpcRequest();

        this.rpcRequest = rpcRequest;
    }

    @Override
    public String toString() {
        return "ForProcessingRpcRequest{" +
                "uuid='" + uuid + '\'' +
                ", rpcRequest=" + rpcRequest +
                ", sentTime=" + sentTime +
                ", timeout=" + timeout +
                '}';
    }
}
