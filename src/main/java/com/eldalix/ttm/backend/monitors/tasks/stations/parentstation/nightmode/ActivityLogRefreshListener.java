/*
 * On each successful XMPP connection, asks the server to refresh the activity log and hands the
 * answer to the night mode's latest-events list. NightModeFunctionality.start registers this
 * listener and stop removes it. The callback and the send both go through the owning
 * functionality, so the shared NightModeLatestEvents instance is updated in place.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionSuccessListener;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;

/**
 * Refreshes the activity log of the night mode after the XMPP connection succeeds.
 */
public final class ActivityLogRefreshListener implements XmppConnectionSuccessListener {
    /**
     * Owner whose communicationProvider sends the request and whose latestEvents receives the
     * response.
     */
    public final NightModeFunctionality functionality;

    public ActivityLogRefreshListener(NightModeFunctionality functionality) {
        this.functionality = functionality;
    }

    @Override
    public final void onConnectionSuccess() {
        MonitorsRpcRequests.RefreshActivityLogRpcRequest request = new MonitorsRpcRequests.RefreshActivityLogRpcRequest();
                request.setCallback(new IRpcRequestCallback<MonitorsRpcResponses.ActivityLogRpcResponse>() {
                    @Override
                    public void onResponse(MonitorsRpcResponses.ActivityLogRpcResponse response) {
                        // processActivityLogResponse rebuilds the list and notifies listeners only
                        // if events were added or removed.
                        functionality.latestEvents.processActivityLogResponse(response);
                    }

                    @Override
                    public void onError(RpcException error) {
                        // On failure the current events list is kept unchanged and only a warning
                        // is logged.
                        NightModeFunctionality.LOGGER.warning("AL in NighMode refresh failed " + error);
                    }
                });

        functionality.communicationProvider.sendRpcRequest(request);
    }
}
