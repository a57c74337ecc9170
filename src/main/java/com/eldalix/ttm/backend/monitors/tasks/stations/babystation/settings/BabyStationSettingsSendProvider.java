package com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Sends remote settings for baby station.
 */
public interface BabyStationSettingsSendProvider
{
    /**
     * Called only while the settings have a send provider set.
     */
    void send(@Nonnull PbComm.DataRemoteSettings remoteSettings);
}
