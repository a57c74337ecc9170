/*
 * Sends the RPC that starts or stops listening mode on the communication provider handed to
 * accept; the type decides which, with 0 stopping and any other value starting. Each request
 * carries a callback built from the functionality and the error callback, so the reply comes back
 * to the ListeningModeFunctionality. Only the start path logs an analytics event.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;

import pb.PbComm;

public final class ListeningModeAction implements OptionalValue.Action {
    public final int type;
    public final ListeningModeFunctionality functionality;
    public final ErrorCallback errorCallback;

    public ListeningModeAction(ListeningModeFunctionality functionality, ErrorCallback errorCallback, int type) {
        this.type = type;
        this.functionality = functionality;
        this.errorCallback = errorCallback;
    }

    @Override
    public void accept(Object obj) {
        // accept assumes its argument is a CommunicationProvider; any other object fails the cast
        // with a ClassCastException.
        CommunicationProvider provider = (CommunicationProvider) obj;

        switch (type) {
            // Every type except 0 lands here, so type 1 and type -1 both start listening mode.
            default:
                ListeningModeFunctionality.logger.info("Start listening mode for " + provider.getJid());
                AbstractRpcRequest<PbComm.StartListeningRPCRequest, CommonRpcResponses.EmptyRpcResponse> startRequest = new MonitorsRpcRequests.StartListeningRpcRequest();
                // Both callbacks get the functionality as well as the error callback.
                startRequest.setCallback(new ListeningModeFunctionality.StartListeningCallback(functionality, this.errorCallback));
                provider.sendRpcRequest(startRequest);
                // The analytics event does not wait for the StartListeningCallback; it is logged
                // as soon as the send call returns.
                AnalyticsEventLogger.getInstance().logEvent("feature_every_noise");
                return;
            case 0:
                ListeningModeFunctionality.logger.info("Stop listening mode for " + provider.getJid());
                AbstractRpcRequest<PbComm.StopListeningRPCRequest, CommonRpcResponses.EmptyRpcResponse> stopRequest = new MonitorsRpcRequests.StopListeningRpcRequest();
                // The stop path builds its callback the same way as the start path but logs no
                // analytics event.
                stopRequest.setCallback(new ListeningModeFunctionality.StopListeningCallback(functionality, this.errorCallback));
                provider.sendRpcRequest(stopRequest);
                return;
        }
    }
}
