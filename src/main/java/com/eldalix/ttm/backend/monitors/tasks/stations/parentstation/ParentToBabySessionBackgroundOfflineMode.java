package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

import java.util.logging.Logger;

import pb.PbAppState;
import pb.PbComm;

/**
 * Holds the offline-mode flag and the listeners that contribute to the saved
 * connected-parent-station state.
 */
public class ParentToBabySessionBackgroundOfflineMode implements ManualRelease
{
    public static final LogLevel logLevel = LogLevel.DEFAULT;
    public static final Logger logger = TMLog.getLogger(ParentToBabySessionBackgroundOfflineMode.class, logLevel.level);

    /**
     * False initially; start sets it, end clears it.
     */
    public boolean enabled = false;
    /**
     * True while the baby station has not yet answered the request to go offline.
     */
    public boolean starting = false;
    public final MulticastListener<SaveStationStateListener> listeners = new MulticastListener<>();
    public OptionalValue<CommunicationProvider> provider;

    public ParentToBabySessionBackgroundOfflineMode(CommunicationProvider provider)
    {
        // Wrapped so that release() can swap it for the empty value.
        this.provider = new OptionalValue<>(provider);
    }

    /**
     * Saves the session's state, then asks the baby station to monitor in background offline
     * mode. The callback gets null on success, the RPC error otherwise.
     */
    public final void start(final ErrorCallback callback)
    {
        provider.ifPresent(p -> {
            // Listeners fill the builder first; the state is saved before the mode change
            // request is sent.
            PbAppState.ParentStationState.ConnectedParentStationState.Builder builder = PbAppState.ParentStationState.ConnectedParentStationState.newBuilder();
            listeners.dispatch(l -> l.populateState(builder));
            PersistentAppState.getInstance().putConnectedParentStation(p.getJid(), builder.build());
            MonitorsRpcRequests.ChangeMonitoringModeRpcRequest request = new MonitorsRpcRequests.ChangeMonitoringModeRpcRequest(PbComm.MonitoringModeType.BACKGROUND_OFFLINE);
            // Set before sending, so it is already on whenever the response callback runs.
            enabled = true;
            starting = true;
            request.setCallback(new IRpcRequestCallback<CommonRpcResponses.EmptyRpcResponse>() {
                @Override
                public void onResponse(CommonRpcResponses.EmptyRpcResponse response) {
                    starting = false;
                    if (logLevel.isVerbose()) {
                        logger.fine("Offline mode enabled, stations data " + PersistentAppState.getInstance().getConnectedParentStations());
                    }
                    // A null error signals success.
                    callback.onError(null);
                }

                @Override
                public void onError(RpcException error) {
                    starting = false;
                    logger.severe("Cannot enable offline mode");
                    callback.onError(error);
                }
            });
            p.sendRpcRequest(request);
        });
    }

    /**
     * Back from offline mode: the saved state is dropped. The station's start request (a parent
     * the baby station knows) puts the baby station's session back online in the foreground mode.
     */
    public final void end()
    {
        if (!enabled) {
            return;
        }
        enabled = false;
        provider.ifPresent(p -> PersistentAppState.getInstance().removeConnectedParentStation(p.getJid()));
    }

    @Override
    public final void release()
    {
        this.listeners.release();
        // Empties the provider so code reading it afterwards finds no provider.
        this.provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }

    /* Interfaces */
    public interface SaveStationStateListener
    {
        /**
         * Each listener writes its own fields into the shared builder.
         */
        void populateState(PbAppState.ParentStationState.ConnectedParentStationState.Builder builder);
    }
}
