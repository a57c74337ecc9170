/*
 * Callback for starting a monitoring session: on success it gets the new session; on failure it
 * gets the baby station, an error kind and a remote error.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

import pb.PbComm;

public interface StartMonitoringCallback {

    @ObjectiveCName("onMonitoringStarted:")
    void onMonitoringStarted(@Nonnull ParentToBabySession monitoringSession);

    @ObjectiveCName("onMonitoringFailed:error:remoteError:")
    void onMonitoringFailed(@Nonnull BabyStationToConnect babyStation, @Nonnull StartMonitoringError error, PbComm.RemoteError remoteError);

    enum StartMonitoringError {
        NO_AUDIO_AVAILABLE,
        NO_FREE_TIME,
        TIMEOUT,
        BS_ON_BACKGROUND,
        REMOTE_ERROR,
        UNKNOWN
    }
}
