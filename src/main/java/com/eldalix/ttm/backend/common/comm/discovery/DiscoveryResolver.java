package com.eldalix.ttm.backend.common.comm.discovery;

/**
 * Told by the {@link DiscoveryManager} of the services found on the local network and of those
 * that went away.
 */
public interface DiscoveryResolver {

    void onServiceFound(DiscoveryManagerService service);

    void onServiceLost(DiscoveryManagerService service);

    /**
     * The manager's name for a service that went away.
     */
    default void onServiceRemoved(DiscoveryManagerService service) {
        onServiceLost(service);
    }
}
