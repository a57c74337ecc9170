/*
 * Holds what offline background mode needs: the communication provider, an enabled flag that
 * starts false, and listeners that contribute to saved station state. Release drops the listeners
 * and swaps the provider for the empty value. Nothing is registered on an event bus here, so there
 * is nothing to unregister.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbAppState;

public class ParentToBabySessionBackgroundOfflineMode implements ManualRelease {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(ParentToBabySessionBackgroundOfflineMode.class, logLevel.level);
    
    public OptionalValue<CommunicationProvider> provider;
    public boolean enabled = false;
    
    public final MulticastListener<SaveStationStateListener> saveStateListeners = new MulticastListener<>();
    
    /**
     * Each implementer writes its part of a ConnectedParentStationState through the builder passed
     * in.
     */
    public interface SaveStationStateListener {
        void fillState(final PbAppState.ConnectedParentStationState.Builder stateBuilder);
    }
    
    public ParentToBabySessionBackgroundOfflineMode(@Nonnull final CommunicationProvider provider) {
        this.provider = new OptionalValue<>(provider);
    }
    
    @Override
    public void release() {
        saveStateListeners.release();
        provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }
}
