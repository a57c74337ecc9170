/*
 * Three video scaling choices, one automatic and two fixed.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

public enum VideoScaling {
    AUTOMATIC,
    SCALE_TO_FIT,
    SCALE_TO_FILL
}
