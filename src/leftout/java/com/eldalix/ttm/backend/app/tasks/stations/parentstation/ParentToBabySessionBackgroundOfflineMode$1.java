/*
 * Handles the reply to a request to enable offline mode. It forwards any RPC error, and reports
 * completion by passing null to the callback's onError.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.PersistentAppState;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

public class ParentToBabySessionBackgroundOfflineMode$1 implements IRpcRequestCallback {
    public final ErrorCallback callback;

    public ParentToBabySessionBackgroundOfflineMode$1(ParentToBabySessionBackgroundOfflineMode mode, ErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(RpcException error) {
        // Logged at severe on every error, not only when the level is verbose.
        ParentToBabySessionBackgroundOfflineMode.logger.severe("Cannot enable offline mode");
        callback.onError(error);
    }

    @Override
    public void onResponse(AbstractRpcResponse response) {
        final RpcResponses.EmptyRpcResponse rpcResponse = (RpcResponses.EmptyRpcResponse) response;

        if (ParentToBabySessionBackgroundOfflineMode.logLevel.isVerbose()) {
            // Builds the string of connected parent stations, read from PersistentAppState, only
            // when the level is verbose.
            ParentToBabySessionBackgroundOfflineMode.logger.fine(
                    "Offline mode enabled, stations data " + PersistentAppState.getInstance().getConnectedParentStations()
            );
        }

        callback.onError(null);
    }
}
