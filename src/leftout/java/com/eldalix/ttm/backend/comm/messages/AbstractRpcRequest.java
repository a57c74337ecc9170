package com.eldalix.ttm.backend.comm.messages;

import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcProcessor;

import java.util.UUID;

import pb.PbComm;

/**
 * T2 is the request payload type, and T is the response type passed to the callback.
 */
public abstract class AbstractRpcRequest<T2 extends MessageLite, T extends AbstractRpcResponse> extends AbstractItem<T2>
{
    public	PbComm.RPCRequest.Builder pbRPCRequestBuilder = PbComm.RPCRequest.newBuilder();
    private String		uuid;
    private IRpcRequestCallback<T> callback;


    abstract public	void		buildRpcRequest();

    /**
     * Special timeout of this request; -1 when it has none.
     */
    public	long		getSpecialTimeout() { return -1; }

    /**
     * Whether this request has a special timeout.
     */
    public final boolean		hasSpecialTimeout() { return getSpecialTimeout() > 0; }


    public AbstractRpcRequest() {

    }

    /** For ordinary RPC item */
    public AbstractRpcRequest(T2 pb)
    {
        super(pb);
    }

    @Override
    public PbComm.Envelope asEnvelope() {

        // The subclass fills in the request content first, and the uuid is added after it.
        buildRpcRequest();

        // getUuid creates the id on first use, so repeated asEnvelope calls keep one uuid for
        // matching the response.
        String uuid = getUuid();
        pbRPCRequestBuilder.m();
        PbComm.RPCRequest.setUuid(pbRPCRequestBuilder.d, uuid);

        Preconditions.q(pbRPCRequestBuilder.g().getRpcRequestCase() != PbComm.RPCRequest.RpcRequestCase.RPCREQUEST_NOT_SET, "Message content is not set in Messages class!");

        pbEnvelopeBuilder.m();
        PbComm.Envelope.setRpcRequest(pbEnvelopeBuilder.d, pbRPCRequestBuilder);
        return pbEnvelopeBuilder.g();
    }

    private	void		generateUuid()
    {
        this.uuid = UUID.randomUUID().toString();
    }

    public String		getUuid()
    {
        if (uuid == null)
            generateUuid();

        return uuid;
    }


    /**
     * This rebuilds the whole envelope and runs buildRpcRequest again.
     */
    public PbComm.RPCRequest getPbRpcRequest() {
        return this.asEnvelope().getRpcRequest();
    }


    public IRpcRequestCallback<T> getCallback() {
        return callback;
    }

    public void setCallback(IRpcRequestCallback<T> callback) {
        this.callback = callback;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPbRpcRequestBuilder(PbComm.RPCRequest.Builder pbRequestBuilder) {
        this.pbRPCRequestBuilder = pbRequestBuilder;
    }


    /**
     * This reads the raw field. If no uuid was generated or set yet, the response gets null,
     * unlike response(), which creates one.
     */
    public T	prepareResponse(T response_)
    {
        response_.setUuid(this.uuid);
        return response_;
    }

    /** Simple response: sends the given response back to the sender of this request. */
    public void		response(T response_)
    {
        // getUuid gives the reply the request's id, generating one if it is still missing.
        response_.setUuid(getUuid());

        if (RpcProcessor.logLevel.isFineEnabled())
        {
            // asEnvelope rebuilds the request, so it runs only when fine logging is enabled.
            RpcProcessor.logger.fine("Reply: " + asEnvelope() + " to: " + getFrom() + " response: " + response_.asEnvelope());
        }
        // The reply goes to the sender stored in from.
        MonitorComm.sendItem(getFrom(), response_);
    }
}
