/*
 * Carries a failure reason, of which TIMEOUT is the only one, and a message for an RPC request
 * that fails instead of being answered.
 */
package com.eldalix.ttm.backend.common.comm.tasks.rpc;

public class RpcException extends Exception {

    public static enum Reason {TIMEOUT}

    private final Reason reason;

    public RpcException(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

}
