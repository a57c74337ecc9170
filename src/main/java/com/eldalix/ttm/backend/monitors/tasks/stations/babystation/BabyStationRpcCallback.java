/*
 * Completes the removal of one parent session once an RPC to it ends, with a response or with an
 * error, so the session is removed either way. Both paths pass waitForChangeNotification as true,
 * so when other sessions remain, removeConnectedSession does not run the callback.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

class BabyStationRpcCallback implements IRpcRequestCallback {
    public final BabyStation station;
    public final BabyToParentSession session;
    public final SimpleCallback callback;

    public BabyStationRpcCallback(
            SimpleCallback callback, BabyStation station, BabyToParentSession session
    ) {

        this.station = station;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onResponse(AbstractRpcResponse response) {
        // The response is cast to the empty response type; a response of any other type throws
        // here, before the session is removed.
        CommonRpcResponses.EmptyRpcResponse response1 = (CommonRpcResponses.EmptyRpcResponse) response;
        station.removeConnectedSession(session, true, callback);
    }

    @Override
    public final void onError(RpcException e) {
        station.removeConnectedSession(session, true, callback);
    }
}
