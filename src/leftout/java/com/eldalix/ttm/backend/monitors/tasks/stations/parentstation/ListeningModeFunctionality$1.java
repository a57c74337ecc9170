package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.callbacks.Callbacks;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;

/**
 * On success, marks the functionality as listening, then enables listening on the audio output if
 * still present, then reports null. On error, only the exception is reported and state is
 * unchanged.
 */
class ListeningModeFunctionality$1 implements IRpcRequestCallback {
    public final ListeningModeFunctionality functionality;
    public final ErrorCallback callback;

    public ListeningModeFunctionality$1( ListeningModeFunctionality functionality, ErrorCallback errorCallback ) {
        this.functionality = functionality;
        this.callback = errorCallback;
    }

    @Override
    public final void onResponse(AbstractRpcResponse r) {
        CommonRpcResponses.EmptyRpcResponse resp = (CommonRpcResponses.EmptyRpcResponse) r;
        functionality.listening = true;
        // After release the audio output is empty, so a late response still sets listening but
        // reaches no output.
        functionality.audioOutput.ifPresent(new SettingsChangeDispatcher(true, 0));
        Callbacks.call(callback, null);
    }

    @Override
    public final void onError(RpcException e) {
        Callbacks.call(callback, e);
    }
}
