/*
 * Two flags from stopping monitoring: whether a new connection is allowed and whether to ask the
 * lullaby player to stop. They come from explicit values or from a StopMonitoringRpcResponse, or
 * default to both false.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;

public class StopMonitoringResult {

    public boolean allowsNewConnection;
    public boolean askToStopLullabyPlayer;

    public StopMonitoringResult(boolean newConnectionAllowed, boolean askToStopLullabyPlayer) {
        this.allowsNewConnection = newConnectionAllowed;
        this.askToStopLullabyPlayer = askToStopLullabyPlayer;
    }

    public StopMonitoringResult(MonitorsRpcResponses.StopMonitoringRpcResponse stopMonitoringRpcResponse) {
        this.allowsNewConnection = stopMonitoringRpcResponse.allowsNewConnection();
        this.askToStopLullabyPlayer = stopMonitoringRpcResponse.askToStopLullabyPlayer();
    }

    /**
     * The result when the baby station gave no answer to read.
     */
    public StopMonitoringResult() {
        this(false, false);
    }

    /**
     * Allows a new connection without asking the lullaby player to stop.
     */
    public static StopMonitoringResult withNewConnectionAllowed() {
        return new StopMonitoringResult(true, false);
    }
}
