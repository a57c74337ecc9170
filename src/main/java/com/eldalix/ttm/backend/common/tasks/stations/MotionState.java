/*
 * The two motion results that ReceiverMotionHandler reports to its listener.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

public enum MotionState {
    NO_MOTION,
    MOTION_DETECTED
}
