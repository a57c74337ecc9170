/*
 * Lets listening-mode code switch an output in or out of listening mode through one boolean
 * setter.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

public interface ListeningModeSettable {

    public void setListeningMode(boolean enabled);

}
