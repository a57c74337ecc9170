/*
 * Handles the reply to a request to enable online background mode on the session's station. The
 * mode's listeners receive either onOnlineModeEnabled or onModeFailed, and both paths log only
 * when the level is verbose.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;

public class ParentToBabySessionBackgroundOnlineMode$1 implements IRpcRequestCallback {
    public final ParentToBabySessionBackgroundOnlineMode mode;
    public final ParentToBabySession session;

    public ParentToBabySessionBackgroundOnlineMode$1(ParentToBabySessionBackgroundOnlineMode mode, ParentToBabySession session) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public void onError(RpcException error) {
        if (ParentToBabySessionBackgroundOnlineMode.logLevel.isVerbose()) {
            ParentToBabySessionBackgroundOnlineMode.logger.severe("Cannot enable online background mode on " + session.displayName);
        }
        // RPC errors reach listeners only as onModeFailed; the exception itself is not passed on.
        mode.listeners.dispatch(listener -> {
            listener.onModeFailed();
        }, false);
    }

    @Override
    public void onResponse(AbstractRpcResponse response) {
        final RpcResponses.EmptyRpcResponse rpcResponse = (RpcResponses.EmptyRpcResponse) response;
        if (ParentToBabySessionBackgroundOnlineMode.logLevel.isVerbose()) {
            ParentToBabySessionBackgroundOnlineMode.logger.fine("Online background mode enabled on BS");
        }
        // onModeFailed is also sent by the foreground request callback, so listeners receive it
        // for either request.
        mode.listeners.dispatch(listener -> {
            listener.onOnlineModeEnabled();
        }, false);
    }
}
