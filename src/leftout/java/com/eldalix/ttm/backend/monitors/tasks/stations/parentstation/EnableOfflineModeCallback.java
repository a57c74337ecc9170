/*
 * Turns the outcome of an RPC into a single call on an error callback. A response logs the stored
 * stations data when the offline-mode class's log level allows it, then completes with null. An
 * RPC error is logged as severe and passed on as the completion value.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.monitors.PersistentAppState;

class EnableOfflineModeCallback implements IRpcRequestCallback
{

    public final ErrorCallback callback;

    /**
     * The given callback is kept as-is; each RPC outcome calls it once.
     */
    public EnableOfflineModeCallback(OfflineModeFailureCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onResponse(AbstractRpcResponse response)
    {
        if(ParentToBabySessionBackgroundOfflineMode.logLevel.isLoggable()) ParentToBabySessionBackgroundOfflineMode.logger.fine("Offline mode enabled, stations data " + PersistentAppState.getInstance().getStationsData());
        this.callback.onComplete(null);
    }

    @Override
    public final void onError(RpcException e) {
        ParentToBabySessionBackgroundOfflineMode.logger.severe("Cannot enable offline mode");
        this.callback.onComplete(e);
    }
}
