/*
 * Serves two roles with one boolean. As an action, it sets listening mode on a
 * ListeningModeSettable to that value whatever the type. As a listener callback, type 1 reports
 * background mode enabled, type 2 reports it disabled, and any other type reports a connection
 * change carrying the value.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class SettingsChangeDispatcher implements OptionalValue.Action, SafeListener.SafeListenerCallback {

    public final int type;
    public final boolean periodicMuteUpToDateValue;

    public SettingsChangeDispatcher(boolean newValue, int type) {
        this.type = type;
        this.periodicMuteUpToDateValue = newValue;
    }

    @Override
    public void accept(Object inputObject) {
        ListeningModeSettable station = (ListeningModeSettable) inputObject;
        station.setListeningMode(periodicMuteUpToDateValue);
    }

    @Override
    public void call(Object o) {
        switch (type) {
            // The boolean is ignored for types 1 and 2.
            case 1:
                ((ParentStationSettings.BackgroundModeSettingsChangedListener) o).onBackgroundModeEnabled();
                return;
            case 2:
                ((ParentStationSettings.BackgroundModeSettingsChangedListener) o).onBackgroundModeDisabled();
                return;
            default:
                ((ConnectedParentStationListener) o).onConnectionChanged(periodicMuteUpToDateValue);
                return;
        }
    }
}
