/*
 * Callback pair for services started and stopped, held by AppSession.
 */
package com.eldalix.ttm.backend.common.tasks.applifestyle;

public interface ServiceManagerListener {
    void onServicesStarted();
    void onServicesStopped();
}
