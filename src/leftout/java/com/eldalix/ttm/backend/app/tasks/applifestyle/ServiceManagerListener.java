/*
 * Callbacks for a service starting and for it stopping.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

public interface ServiceManagerListener {

    void onServiceStarted();

    void onServiceStopped();

}
