/*
 * Keeps video quality in step with the network: on each network type change it stores the new type
 * on the manager, then asks the manager to update quality.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.status.NetworkType;

public final class VideoQualityNetworkListener implements AbstractNetworkStatusMonitor.NetworkTypeListener {

    public final VideoQualityManager manager;

    public VideoQualityNetworkListener(VideoQualityManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNetworkTypeChanged(NetworkType network) {
        // The type is stored first so that updateQuality works from the new type, not the previous
        // one.
        manager.currentNetworkType = network;
        manager.updateQuality();
    }
}
