/*
 * Creates a discovery manager from the platform classes, installs itself as its resolver, and logs
 * each service reported as found or lost.
 */
package com.eldalix.ttm.backend.playground;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManager;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManagerService;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryResolver;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor;

import java.util.logging.Logger;

public class NetworkDiscoveryTest implements DiscoveryResolver {

	public final static LogLevel logLevel = LogLevel.fine;
	/**
	 * The logger is obtained under the network status monitor class, not this one.
	 */
	public static final Logger logger = TMLog.getLogger(AbstractNetworkStatusMonitor.class, logLevel.level);

	public NetworkDiscoveryTest() {
		// The manager is kept in a local only, not in a field of this class.
		DiscoveryManager discoveryManager = CommonPlatformClasses.getInstance().createDiscoveryManager();
		discoveryManager.resolver = this;
	}

	@Override
	public void onServiceFound(DiscoveryManagerService service) {
		// The check skips building the message string when the level is not verbose.
		if (logLevel.isVerbose()) {
			logger.fine("Appear: " + service.toString());
		}
	}

	@Override
	public void onServiceLost(DiscoveryManagerService service) {
		if (logLevel.isVerbose()) {
			logger.fine("Disappear: " + service.toString());
		}
	}
}
