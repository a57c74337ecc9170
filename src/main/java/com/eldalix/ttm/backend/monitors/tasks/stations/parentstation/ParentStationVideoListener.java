/*
 * Adds a callback for when the other station stops its video broadcast.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverVideoListener;

public interface ParentStationVideoListener  extends ReceiverVideoListener {


    /**
     * The selector has no colon because the method takes no arguments.
     */
    @ObjectiveCName("onVideoStopped")
    void onVideoStopped();


}
