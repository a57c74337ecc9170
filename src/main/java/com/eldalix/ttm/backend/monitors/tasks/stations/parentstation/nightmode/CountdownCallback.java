/*
 * Carries one countdown value to each night mode listener through SafeListener by calling
 * onCountdown with the number given at construction.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class CountdownCallback implements SafeListener.SafeListenerCallback<NightModeFunctionality.Listener> {
    /**
     * Comes from NightModeDelayedAudio's onVolumeChanged, which gets -1 when the state turns
     * PEACE.
     */
    public final int countDown;

    public CountdownCallback(int countDown) {
        this.countDown = countDown;
    }

    @Override
    public final void call(NightModeFunctionality.Listener listener) {
        listener.onCountdown(countDown);
    }
}
