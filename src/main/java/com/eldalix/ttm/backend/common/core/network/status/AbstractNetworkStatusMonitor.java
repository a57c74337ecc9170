/*
 * Base for network monitors: subclasses supply startMonitoring and stopMonitoring and report what
 * they see through setStatus or updateStatus. The monitor keeps the last status and type in public
 * fields and passes changes out through one MulticastListener, where type listeners share the list
 * with status listeners. start and stop only delegate to the subclass, and release stops
 * monitoring before releasing the listeners.
 */
package com.eldalix.ttm.backend.common.core.network.status;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.dao.AppLogDao;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.DebugStateReporter;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.utils.AppLog;

import java.util.logging.Logger;

public abstract class AbstractNetworkStatusMonitor  implements  ManualRelease, DebugStateReporter {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(AbstractNetworkStatusMonitor.class, logLevel.level);

    public interface NetworkStatusListener {
        void onNetworkStatusChanged(NetworkStatus status);
    }

    /**
     * Registered with the same {@link #listeners}; told only of network type changes.
     */
    public interface NetworkTypeListener extends NetworkStatusListener {
        void onNetworkTypeChanged(NetworkType type);

        @Override
        default void onNetworkStatusChanged(NetworkStatus status) {
        }
    }

    /**
     * currentType is left null, so the first setStatus with any non-null type counts as a type
     * change; for example, setStatus(AVAILABLE, t) on a new monitor fires both the status and the
     * type dispatch.
     */
    public AbstractNetworkStatusMonitor() {
        new AppLogDao();
        this.currentStatus = NetworkStatus.UNKNOWN;
    }

    /**
     * Reports what the platform sees: listeners hear of a status or a type only when it changed.
     */
    public void setStatus(NetworkStatus status, NetworkType type) {
        // The new type is stored before any dispatch, so status listeners that read currentType
        // already see it.
        NetworkType oldType = currentType;
        currentType = type;
        if (status != currentStatus) {
            updateStatus(status);
        }
        if (type != oldType) {
            listeners.dispatch(l -> {
                // Only NetworkTypeListener instances get the type; plain status listeners are
                // skipped here, and type listeners ignore status dispatches through their empty
                // default.
                if (l instanceof NetworkTypeListener) {
                    ((NetworkTypeListener) l).onNetworkTypeChanged(type);
                }
            });
        }
    }

    /**
     * Called directly, this dispatches even when status equals currentStatus; only setStatus
     * filters out repeats.
     */
    @ObjectiveCName("updateStatus:")
    public void updateStatus(NetworkStatus status) {
        logger.info("Network status update " + status);
        this.currentStatus = status;
        if (logLevel.isVerbose()) {
            logger.fine("Propagating network status " + status);
        }
        listeners.dispatch(listener -> listener.onNetworkStatusChanged(status));
        appLog.logInfo("NetworkStatus", "State changed to: " + status.name());
    }

    public void start() {
        startMonitoring();
    }

    public void stop() {
        stopMonitoring();
    }

    public abstract void startMonitoring();

    public abstract void stopMonitoring();

    public NetworkStatus currentStatus;
    public NetworkType currentType;
    public final MulticastListener<NetworkStatusListener> listeners = new MulticastListener<>();

    @Override
    public void release() {
        stopMonitoring();

        listeners.release();
    }

    public static final AppLog appLog = new AppLog(LogLevel.info, "NetworkStatus");
}
