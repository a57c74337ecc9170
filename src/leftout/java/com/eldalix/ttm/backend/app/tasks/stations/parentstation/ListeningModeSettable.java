/*
 * Receives the on or off mode from the two listening-mode RPC callbacks.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

public interface ListeningModeSettable {
    void setListeningMode(final boolean on);
}
