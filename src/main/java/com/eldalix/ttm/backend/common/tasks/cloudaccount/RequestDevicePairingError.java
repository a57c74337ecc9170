/*
 * Reasons a device pairing request failed, as SendPairingRequestCallback receives them.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount;

public enum RequestDevicePairingError {
    FAILED, DEVICE_NOT_FOUND, REQUESTED_DEVICE_BELONGS_TO_ME
}
