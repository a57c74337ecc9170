/*
 * RPC completion callback that ends one parent session on the baby station whatever the outcome.
 * Failure and success both call disconnectSession with alreadyResponded set to true. As a result,
 * the supplied callback is passed on only when that session was the last one, through the
 * connection-state change, and is otherwise left uncalled.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;

public class BabyStation$10 implements IRpcRequestCallback {
    @Override
    public void onFailure(RpcException exception) {
        station.disconnectSession(session, true, callback);
    }

    @Override
    public void onSuccess(AbstractRpcResponse response) {
        station.disconnectSession(session, true, callback);
    }

    public final BabyStation station;
    public final BabyToParentSession session;
    public final SimpleCallback callback;

    public BabyStation$10(BabyStation station, BabyToParentSession session, SimpleCallback callback) {
        this.station = station;
        this.session = session;
        this.callback = callback;
    }
}
