/*
 * Holds the client-side state of listening mode: the communication provider, an optional
 * ListeningModeSettable that mirrors the mode, weakly held level listeners, a level value and the
 * enabled flag. The enable and disable callbacks write the flag and drive the settable, and no
 * method here sends a request.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.logging.Logger;

/**
 * enabled and the settable's mode are set only through EnableListeningModeCallback and, back off,
 * ListeningModeCallback.
 */
public class ListeningModeFunctionality implements ManualRelease {

    public interface ListeningModeListener {
        void onLevelChanged(final double level);
    }

    public static final Logger logger = TMLog.getLogger(ListeningModeFunctionality.class, LogLevel.info.level);

    public OptionalValue<CommunicationProvider> communicationProvider;
    /**
     * Both callbacks read this through ifPresent; release empties it, so a later response changes
     * only the flag.
     */
    public OptionalValue<ListeningModeSettable> settable;
    public final WeakMainThreadListener<ListeningModeListener> listeners = new WeakMainThreadListener<>();

    public double listeningLevel;
    /**
     * Starts false, and release does not reset it.
     */
    public boolean enabled = false;

    public ListeningModeFunctionality(CommunicationProvider communicationProvider,
                               ListeningModeSettable settable) {
        this.communicationProvider = new OptionalValue<>(communicationProvider);
        this.settable = new OptionalValue<>(settable);
    }

    /**
     * Drops the listeners and empties both optionals, but leaves enabled and listeningLevel as
     * they were.
     */
    @Override
    public void release()
    {
        listeners.release();
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
        settable = (OptionalValue<ListeningModeSettable>) OptionalValue.EMPTY;
    }
}
