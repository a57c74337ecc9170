package com.eldalix.ttm.backend.comm.messages;

import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;

import pb.PbComm;

public abstract class AbstractRpcResponse<T extends MessageLite> extends AbstractItem<T>
{
    private String uuid;
    public final PbComm.RPCResponse.Builder pbRPCResponseBuilder = PbComm.RPCResponse.newBuilder();


    abstract public	void		buildRPCResponse();

    @Override
    public PbComm.Envelope asEnvelope()
    {
        buildRPCResponse();
        // An id that buildRPCResponse already put in the builder wins. The uuid field is used only
        // when the builder's id is empty.
        if (pbRPCResponseBuilder.d.getUuid().length() == 0 && uuid != null)
        {
            pbRPCResponseBuilder.m();
            PbComm.RPCResponse.setUuid(pbRPCResponseBuilder.d, uuid);
        }
        PbComm.RPCResponse pb = pbRPCResponseBuilder.g();
        Preconditions.q(pb.getRpcResponseCase() != PbComm.RPCResponse.RpcResponseCase.RPCRESPONSE_NOT_SET, "RPCResponse content is not set in RpcResponses class!");
        // Every response needs a non-empty id so it can be matched to its request.
        Preconditions.q(pb.getUuid().length() != 0, "UUID of response has to be set - " + this);

        pbEnvelopeBuilder.m();
        PbComm.Envelope.setRpcResponse(pbEnvelopeBuilder.d, pb);
        return pbEnvelopeBuilder.g();
    }

    public AbstractRpcResponse() {

    }

    /** For ordinary RPC item */
    public AbstractRpcResponse(T pb)
    {
        super(pb);
    }


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
