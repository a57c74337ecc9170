/*
 * Base for RPC requests: buildRpcRequest fills pbRPCRequestBuilder, asEnvelope stamps it with the
 * request UUID and wraps it in the envelope, and response sends a reply with the same UUID back to
 * the sender through MonitorComm. The UUID is random, created on first use and then kept, so every
 * envelope and reply of one request carries the same value unless setUuid replaces it. The
 * callback is only stored and returned here.
 */
package com.eldalix.ttm.backend.common.comm.messages;

import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcProcessor;

import java.util.UUID;

import pb.PbComm;

public abstract class AbstractRpcRequest<T2 extends MessageLite, T extends AbstractRpcResponse> extends AbstractItem<T2>
{
    public	PbComm.RPCRequest.Builder pbRPCRequestBuilder = PbComm.RPCRequest.newBuilder();
    private String		uuid;
    private IRpcRequestCallback<T> callback;
    /** The request payload; subclasses build it or get it from a received envelope. */
    public T2 pbRequest;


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
        this.pbRequest = pb;
    }

    @Override
    public T2 getPb() {
        // This falls back to the field set by setPb, which this class does not redirect to
        // pbRequest.
        return pbRequest != null ? pbRequest : super.getPb();
    }

    @Override
    public PbComm.Envelope asEnvelope() {

        buildRpcRequest();

        // It calls getUuid rather than reading the field, so a UUID is generated here if none
        // exists yet.
        String uuid = getUuid();
        pbRPCRequestBuilder.setUuid(uuid);

        Preconditions.checkState(pbRPCRequestBuilder.build().getRpcRequestCase() != PbComm.RPCRequest.RpcRequestCase.RPCREQUEST_NOT_SET, "Message content is not set in Messages class!");

        pbEnvelopeBuilder.setRpcRequest(pbRPCRequestBuilder);
        return pbEnvelopeBuilder.build();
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


    public PbComm.RPCRequest getPbRpcRequest() {
        // This runs buildRpcRequest again and builds the full envelope only to read its request
        // part.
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


    public T	prepareResponse(T response_)
    {
        // It reads the field directly, so the response gets null if no UUID has been created or
        // set yet; response below uses getUuid instead.
        response_.setUuid(this.uuid);
        return response_;
    }

    /** Simple response: sends the given response back to the sender of this request. */
    public void		response(T response_)
    {
        response_.setUuid(getUuid());

        if (RpcProcessor.logLevel.isEnabled())
        {
            RpcProcessor.logger.fine("Reply: " + asEnvelope() + " to: " + getFrom() + " response: " + response_.asEnvelope());
        }
        MonitorComm.sendItem(getFrom(), response_);
    }
}
