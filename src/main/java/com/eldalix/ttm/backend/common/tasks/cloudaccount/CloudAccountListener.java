package com.eldalix.ttm.backend.common.tasks.cloudaccount;

/**
 * Receivers register in CloudAccount.cloudAccountListeners, which synchronizeCloudAccount
 * dispatches.
 */
public interface CloudAccountListener {
    void onCloudAccountUpdated();

    /**
     * Another account is now the current one (a log-in finished); dispatched by handleLogInResult.
     */
    default void onAccountChanged() {
    }
}
