/*
 * Keeps the list of discovered services and restarts discovery when the network changes, as a
 * network status listener registered from the constructor until release. The discovery itself is
 * left to subclasses through the abstract found, lost and start methods; removal here only drops
 * entries and tells the resolver. The pairing-side methods are thin forwards onto those same
 * abstract methods. The discovery key is stored in currentAddress, the value replayed to
 * onAddressFound after a network change.
 */
package com.eldalix.ttm.backend.common.comm.discovery;

import com.google.common.collect.ImmutableList;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus;
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatusMonitorListener;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public abstract class DiscoveryManager implements NetworkStatusMonitorListener, ManualRelease {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(DiscoveryManager.class, logLevel.level);

    public final ArrayList<DiscoveryManagerService> services = new ArrayList<DiscoveryManagerService>();

    public String currentAddress;
    public DiscoveryManagerService currentService;

    public DiscoveryResolver resolver;

    /**
     * Boxed flags, both false from the constructor. onNetworkStatusChanged unboxes them, so they
     * must not be set to null.
     */
    public Boolean useServices;
    public Boolean useAddresses;

    public DiscoveryManager() {
        this.useAddresses = useServices = false;

        CommonPlatformClasses.getInstance().networkStatusMonitor.listeners.addListener(this);
    }

    /** Second name of removeAllServices: forgets the devices found so far. */
    public final void clearDevices() {
        removeAllServices();
    }

    public final void removeAllServices() {
        // Works on a copy and clears the live list first, because removeService removes from that
        // list, and iterating it directly while removing would throw
        // ConcurrentModificationException. The resolver still hears about each service.
        ImmutableList<DiscoveryManagerService> services = ImmutableList.copyOf(this.services);
        this.services.clear();

        for (DiscoveryManagerService o : services) {
            this.removeService(o);
        }
    }

    @Override
    public void onNetworkStatusChanged(NetworkStatus status) {
        // Each enabled mode drops all services and restarts its discovery. Only when the new
        // status is connected is the stored service or address fed back as found. With both modes
        // on, the second removeAllServices meets an empty list.
        if (useServices) {
            removeAllServices();
            startServiceDiscovery();

            if (status.isConnected()) {
                this.onServiceFound(currentService);
            }
        }

        if (useAddresses) {
            removeAllServices();
            startAddressDiscovery();

            if (status.isConnected()) {
                this.onAddressFound(currentAddress);
            }
        }
    }

    @ObjectiveCName("removeService:")
    public void removeService(DiscoveryManagerService service) {
        if(logLevel.isVerbose()) {
            logger.fine("Removed service: " + service.toString());
        }

        this.services.remove(service);
        // Without a resolver, the service is only dropped from the list.
        if (resolver != null) {
            resolver.onServiceRemoved(service);
        }
    }

    @Override
    public void release() {
        CommonPlatformClasses.getInstance().networkStatusMonitor.listeners.removeListener(this);
    }

    // What the pairing side calls: advertising this device, and browsing for the others.

    /** Advertises the service (see onServiceFound). */
    public void registerService(DiscoveryManagerService service) {
        onServiceFound(service);
    }

    /** Publishes the service again with its new properties (see onServiceLost). */
    public void updateService(DiscoveryManagerService service) {
        onServiceLost(service);
    }

    /** Stops advertising (see startServiceDiscovery). */
    public void unregisterService() {
        startServiceDiscovery();
    }

    /** The service type browsed for; a network change browses for it again. */
    public String getDiscoveryKey() {
        return currentAddress;
    }

    public void setDiscoveryKey(String discoveryKey) {
        // With useAddresses set, a connected network change passes this value to onAddressFound.
        currentAddress = discoveryKey;
    }

    /** While enabled, each network status change restarts the browsing (see onNetworkStatusChanged). */
    public void setAutoCheckConnectionEnabled(boolean enabled) {
        // Only the address mode is switched here; useServices stays as the public field was set.
        useAddresses = enabled;
    }

    /** Browses for services of the type (see onAddressFound). */
    public void startDiscovery(@Nonnull String serviceType) {
        onAddressFound(serviceType);
    }

    /** Stops browsing (see startAddressDiscovery). */
    public void stopDiscovery() {
        startAddressDiscovery();
    }

    @ObjectiveCName("onServiceFound:")
    public abstract void onServiceFound(DiscoveryManagerService service);

    @ObjectiveCName("onAddressFound:")
    public abstract void onAddressFound(@Nonnull String address);

    public abstract void startServiceDiscovery();

    public abstract void startAddressDiscovery();

    @ObjectiveCName("onServiceLost:")
    public abstract void onServiceLost(DiscoveryManagerService service);
}
