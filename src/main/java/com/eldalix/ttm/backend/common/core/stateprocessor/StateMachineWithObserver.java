/*
 * Runs the base event state machine with exactly one configuration, built from the constructor's
 * delays, observer and name, and keeps it in configuration for direct access.
 */
package com.eldalix.ttm.backend.common.core.stateprocessor;

import java.util.ArrayList;
import java.util.Collections;

public class StateMachineWithObserver extends UniversalEventStateMachine implements UniversalStateObserverConfigurationInterface {

    public final UniversalStateObserverConfiguration configuration;

    public StateMachineWithObserver(int delayBeforeHigh, int delayBeforeLow, Observer observer, String name) {
        super(createConfigurations(new UniversalStateObserverConfiguration(delayBeforeHigh, delayBeforeLow, observer, name)));
        // Read back from the list, so it is the same object the base class drives.
        configuration = configurations.get(0);
    }

    /**
     * Returns a new mutable list holding just the given configuration.
     */
    private static ArrayList<UniversalStateObserverConfiguration> createConfigurations(UniversalStateObserverConfiguration configurations) {

        ArrayList<UniversalStateObserverConfiguration> newArray = new ArrayList<>();

        UniversalStateObserverConfiguration[] confs = new UniversalStateObserverConfiguration[]{configurations};

        Collections.addAll(newArray, confs);

        return newArray;
    }
}
