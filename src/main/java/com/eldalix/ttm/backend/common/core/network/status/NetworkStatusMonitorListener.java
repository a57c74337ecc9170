package com.eldalix.ttm.backend.common.core.network.status;

/**
 * A listener of the network status monitor ({@link AbstractNetworkStatusMonitor#listeners}),
 * told of every change of the network status.
 */
public interface NetworkStatusMonitorListener extends AbstractNetworkStatusMonitor.NetworkStatusListener {
}
