/*
 * Tilt reading; UNKNOWN is what the platform reports before its sensor starts.
 */
package com.eldalix.ttm.backend.common.core.system;

public enum DeviceTiltState {
    LYING,
    NOT_LYING,
    UNKNOWN
}
