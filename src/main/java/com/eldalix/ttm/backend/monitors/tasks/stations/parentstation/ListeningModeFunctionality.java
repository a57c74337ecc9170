package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

import java.util.logging.Logger;

/**
 * Tracks whether listening mode is on, along with the communication provider and audio output it
 * acts on.
 */
public class ListeningModeFunctionality implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(ListeningModeFunctionality.class, LogLevel.DEFAULT.level);
    public double level;

    public interface ListeningModeListener {
        void onListeningModeChanged();

        /** The listening-mode volume (level) changed while listening. */
        void onVolumeChanged(ListeningModeFunctionality functionality);
    }


    /**
     * Set to true only by the success path in ListeningModeFunctionality$1.
     */
    public boolean listening = false;

    public final WeakMainThreadListener<ListeningModeListener> listeners = new WeakMainThreadListener<>();
    public OptionalValue<CommunicationProvider> communicationProvider;
    public OptionalValue<ListeningModeSettable> audioOutput;


    /**
     * The audio output is kept only as a ListeningModeSettable, the one capability the callbacks
     * use.
     */
    public ListeningModeFunctionality(CommunicationProvider communicationProvider, ParentStationAudioDataOutput audioOutput) {
        this.communicationProvider = new OptionalValue<>(communicationProvider);
        this.audioOutput = new OptionalValue<>(audioOutput);
    }


    @Override
    public final void release() {
        // Emptying both values makes later ifPresent calls do nothing, including those from
        // responses that arrive after release.
        listeners.release();
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
        audioOutput = (OptionalValue<ListeningModeSettable>) OptionalValue.EMPTY;
    }
}
