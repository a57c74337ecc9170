package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;

import javax.annotation.Nonnull;

/**
 * Implementers also receive every DirectConnectionStateObserver callback besides these.
 */
public interface ConnectedParentStationListener extends DirectConnectionStateObserver {

    /**
     * Calls when the direct connection between the parent and baby station broke down.
     */
    void onConnectionLost();

    /**
     * Calls when the direct connection between the parent and baby station was established.
     */
    void onConnectionEstablished();

    /**
     * Calls when the parent station was stopped.
     */
    @ObjectiveCName("onStopped")
    void onStopped(@Nonnull ParentStationStopReason reason);

    /**
     * Stream readiness is reported separately from connection establishment.
     */
    void onStreamReady();

    void onStreamStopped();

    void onWebRtcConnectionChanged(boolean isConnected);

    /**
     * The baby station ended the monitoring itself.
     */
    void onStopRequestedByBabyStation(@Nonnull MonitorsRpcRequests.StopMonitoringFromBabyRpcRequest request);

    void prepareOnlineBackgroundMode();

    void restoreFromOnlineBackgroundMode();

    /** The baby station could not be put into offline background mode. */
    default void onOfflineModeFailed() { }

    /** The request to put the baby station into offline background mode has been answered. */
    default void onOfflineModeFinished() { }


    // The Android side's names for the session's connection changes.

    void onConnected();

    void onDisconnected();

    void onGoToBackground(boolean goToBackground);

    void onReconnected();

    /**
     * Monitoring in the background could not go on.
     */
    void onBackgroundFailed();
}
