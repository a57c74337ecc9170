package com.eldalix.ttm.backend.monitors.tasks.stations;

/**
 * What the parent station shows of the baby: quiet, noise or (while quiet) motion.
 */
public enum MonitorState {
    PEACE,
    NOISY,
    MOTION
}
