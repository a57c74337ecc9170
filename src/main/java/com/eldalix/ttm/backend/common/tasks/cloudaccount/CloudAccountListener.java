package com.eldalix.ttm.backend.common.tasks.cloudaccount;

/**
 * Receivers register in CloudAccount.cloudAccountListeners, which synchronizeCloudAccount
 * dispatches.
 */
public interface CloudAccountListener {
    void onCloudAccountUpdated();

    /** The app's screens hear a login or logout here. */
    default void onAccountChanged() {
    }
}
