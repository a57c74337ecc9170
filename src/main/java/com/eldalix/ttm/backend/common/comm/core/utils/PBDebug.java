/*
 * Gives a short log label for an envelope: its top-level type and, for messages and RPC requests
 * or responses, the name of the inner case.
 */
package com.eldalix.ttm.backend.common.comm.core.utils;

import pb.PbComm;

public class PBDebug {

    public static String toDebugString(PbComm.Envelope envelope) {
        // Matches on the enum's ordinal, which follows declaration order, so the labels stay right
        // only while the type cases keep that order; other ordinals print the case name.
        switch (envelope.getTypeCase().ordinal()) {
            case 0:
                return "Message: " + envelope.getMessage().getMessageCase().toString();
            case 1:
                return "RPCRequest: " + envelope.getRpcRequest().getRpcRequestCase().toString();
            case 2:
                return "RPCResponse: " + envelope.getRpcResponse().getRpcResponseCase().toString();
            case 3:
                return "Multipart";
            case 4:
                return "MessagePack";
            default:
                return "Unknown type! " + envelope.getTypeCase();
        }
    }
}
