/*
 * Base for RPC replies: buildRPCResponse fills pbRPCResponseBuilder, and asEnvelope adds the
 * stored UUID. It then checks that both a response case and a UUID are present before wrapping the
 * result in the envelope.
 */
package com.eldalix.ttm.backend.common.comm.messages;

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
        // A UUID written by buildRPCResponse wins over the field. For example, an empty builder
        // with uuid "abc" gives "abc"; if both are empty, the second check below throws
        // IllegalStateException.
        if (pbRPCResponseBuilder.getUuid().length() == 0 && uuid != null)
        {
            pbRPCResponseBuilder.setUuid(uuid);
        }
        PbComm.RPCResponse pb = pbRPCResponseBuilder.build();
        Preconditions.checkState(pb.getRpcResponseCase() != PbComm.RPCResponse.RpcResponseCase.RPCRESPONSE_NOT_SET, "RPCResponse content is not set in RpcResponses class!");
        Preconditions.checkState(pb.getUuid().length() != 0, "UUID of response has to be set - " + this);

        pbEnvelopeBuilder.setRpcResponse(pb);
        return pbEnvelopeBuilder.build();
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
