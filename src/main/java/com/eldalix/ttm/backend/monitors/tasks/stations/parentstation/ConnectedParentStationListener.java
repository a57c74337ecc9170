package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.DirectConnectionStateObserver;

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

}
