package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import lambdas.FlashlightStateNotification;

import pb.PbComm;

/**
 * Mirrors the remote flashlight; every change is sent to listeners as one immutable snapshot.
 */
public class ParentStationVideoFlashlight implements ManualRelease {
    public final MainThreadListener<ParentStationVideoFlashlightListener> listeners = new MainThreadListener<>();
    public OptionalValue<CommunicationProvider> communicationProvider;

    public boolean available = false;
    public boolean enabled = false;
    public boolean adjustable = false;
    /**
     * -1 is used while no state is known, both initially and after stopVideo.
     */
    public float intensity = -1.0f;

    /**
     * Cleared whenever a state arrives from the remote side.
     */
    public boolean pending = false;

    public ParentStationVideoFlashlight(CommunicationProvider communicationProvider) {
        this.communicationProvider = new OptionalValue<>(communicationProvider);
    }

    /**
     * Overwrites every field from the remote state, so nothing local survives.
     */
    public void handleState(PbComm.CameraAndFlashlightState state) {
        pending = false;
        available = state.getFlashlightAvailable();
        enabled = state.getFlashlightEnabled();
        adjustable = state.getFlashlightAdjustable();
        intensity = state.getFlashlightIntensity();

        notifyState();
    }

    /**
     * The snapshot is taken at call time, so later field changes do not alter a dispatched
     * notification.
     */
    public final void notifyState() {
        ParentStationVideoFlashlightState state = new ParentStationVideoFlashlightState(
                pending,
                available,
                enabled,
                adjustable,
                intensity
        );

        listeners.dispatch(new FlashlightStateNotification(state, 1), false);
    }

    @Override
    public void release() {
        listeners.release();
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }
}
