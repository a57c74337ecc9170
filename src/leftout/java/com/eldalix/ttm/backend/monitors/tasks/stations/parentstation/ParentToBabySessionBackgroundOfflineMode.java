package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

import java.util.logging.Logger;

import pb.PbAppState;

/**
 * Holds the offline-mode flag and the listeners that contribute to the saved
 * connected-parent-station state.
 */
public class ParentToBabySessionBackgroundOfflineMode implements ManualRelease
{
    public static final LogLevel logLevel = LogLevel.DEFAULT;
    public static final Logger logger = TMLog.getLogger(ParentToBabySessionBackgroundOfflineMode.class, logLevel.level);

    /**
     * False initially. Nothing in this class ever sets it.
     */
    public boolean enabled = false;
    public final MulticastListener<SaveStationStateListener> listeners = new MulticastListener<>();
    public OptionalValue<CommunicationProvider> provider;

    public ParentToBabySessionBackgroundOfflineMode(CommunicationProvider provider)
    {
        // Wrapped so that release() can swap it for the empty value.
        this.provider = new OptionalValue<>(provider);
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
