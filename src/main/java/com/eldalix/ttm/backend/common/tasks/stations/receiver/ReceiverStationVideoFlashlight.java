/*
 * Mirrors a remote flashlight's state on a receiving station and notifies FlashlightListener
 * instances of it. commandSender sends a command and marks the state pending. updateState copies a
 * reported CameraAndFlashlightState into the fields, clears pending and notifies with a fresh
 * snapshot. After release the listeners are gone, and send has no provider left to reach.
 */
package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadMulticastListener;

import pb.PbComm;

public class ReceiverStationVideoFlashlight implements ManualRelease {
    public final MainThreadMulticastListener<FlashlightListener> listener = new MainThreadMulticastListener<>();
    public OptionalValue<CommunicationProvider> communicationProvider;

    public boolean available = false;
    public boolean enabled = false;
    public boolean adjustable = false;
    /**
     * Stays -1 until the first updateState reports a real intensity.
     */
    public float intensity = -1.0f;

    public boolean pending = false;

    /** The intensity last asked for by this station (UiUpdateTask sends only a changed one). */
    public float lastLevel = -1.0f;

    /** Sends this station's flashlight commands to the baby station; the state is pending until it answers. */
    public final CommandSender commandSender = new CommandSender();

    /**
     * Inner rather than static, so send sets the enclosing pending flag; it does not call
     * notifyState, so listeners see pending only on the next notification.
     */
    public final class CommandSender {
        public void send(VideoFlashlightCommand command) {
            pending = true;
            communicationProvider.ifPresent(provider -> provider.sendMessage(command.message));
        }
    }

    /** Whether the remote flashlight is on (its state's enabled). */
    public boolean isEnabled() {
        return enabled;
    }

    public ReceiverStationVideoFlashlight(CommunicationProvider communicationProvider) {
        this.communicationProvider = new OptionalValue<>(communicationProvider);
    }

    public void updateState(PbComm.CameraAndFlashlightState state) {
        pending = false;
        available = state.getFlashlightAvailable();
        enabled = state.getFlashlightEnabled();
        adjustable = state.getFlashlightAdjustable();
        intensity = state.getFlashlightIntensity();

        notifyState();
    }

    /**
     * Builds one state object from the fields as they stand and hands that same object to every
     * listener.
     */
    public final void notifyState() {
        ReceiverStationVideoFlashlightState state = new ReceiverStationVideoFlashlightState(
                pending,
                available,
                enabled,
                adjustable,
                intensity
        );

        listener.notifyListeners(l -> l.onFlashlightStateChanged(state));
    }

    @Override
    public void release() {
        listener.release();
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }
}
