package common;

import com.eldalix.ttm.backend.common.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus;

/**
 * Wakes a CloudCodeQueue's processing thread when the network comes back.
 */
public final class CloudCodeQueueNetworkListener implements AbstractNetworkStatusMonitor.NetworkStatusListener {
    public final CloudCodeQueue queue;

    public CloudCodeQueueNetworkListener(CloudCodeQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onNetworkStatusChanged(NetworkStatus status) {
        if (status.isConnected()) {
            queue.wakeProcessor();
        }
    }
}
