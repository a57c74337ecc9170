package com.eldalix.ttm.backend.common.tasks.pairing;

/**
 * Why removing a device from the family failed.
 */
public enum RemoveDeviceError {
    FAILED,
    INCORRECT_PASSWORD
}
