/*
 * Implements the server-connect-failed callback with an empty constructor that ignores its
 * argument.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

public class ParentStation$1$1$1
implements ParentStationOfflineModeManager.ReconnectAfterOfflineListener.ServerConnectFailedCallback {
    public ParentStation$1$1$1(ParentStation$1$1 callback) {
    }
}
