/*
 * Passes a mic-level value to one listener, chosen by kind. Kind 0 treats the listener as a
 * BabyStationListener and calls onVolumeChanged. Any other kind treats it as a
 * sensitivity-settings listener and calls onSensitivityChanged. The value is fixed at
 * construction, so one instance gives the same number to every listener it is dispatched to.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class MicSensitivityNotifier implements SafeListener.SafeListenerCallback {

    // Selects which of the bundled actions this instance runs.
    public final int kind;

    public final double value;

    public MicSensitivityNotifier(int kind, double value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void call(Object l) {
        switch(kind) {
            case 0:
                notifyStationListener((BabyStationListener)l, value);
                break;
            default:
                notifySettingsListener((BabyStationMicSensitivitySettingsListener)l, value);
                break;
        }

    }

    private static void notifyStationListener(BabyStationListener it, double value) {
        it.onVolumeChanged(value);
    }

    private static void notifySettingsListener(BabyStationMicSensitivitySettingsListener it, double value) {
        it.onSensitivityChanged(value);
    }
}
